/*
 * Gradle plugin that publishes the project's jar, with sources and javadoc jars, to up to three
 * targets: a remote Maven repository, the mybpm repository and the local Maven repository. At
 * apply time it loads repository credentials and signing settings. A missing one only prints a
 * message, and the matching repository, upload task or signing is then left out. Most setup is
 * deferred into an action on configurationActionContainer, so it runs after the build script has
 * filled the uploadInfo extension. That action checks the extension, then declares the
 * publication, repositories, signing, javadoc options and upload tasks.
 */
package kz.evvanix.gradle.plugins.launchers

import javax.inject.Inject
import kz.evvanix.gradle.plugins.model.DeveloperModel
import kz.evvanix.gradle.plugins.model.GpgSignConf
import kz.evvanix.gradle.plugins.model.MavenRepoAccess
import kz.evvanix.gradle.plugins.model.MavenUploadPluginExtension
import kz.evvanix.gradle.plugins.model.UserPass
import kz.evvanix.gradle.plugins.model.files.CommonFiles
import kz.evvanix.gradle.plugins.util.LocalUtil
import kz.evvanix.gradle.plugins.util.MessagePrinter
import org.gradle.api.DefaultTask
import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.publish.maven.MavenPublication
import org.gradle.api.tasks.javadoc.Javadoc
import org.gradle.configuration.project.ProjectConfigurationActionContainer
import org.gradle.plugins.signing.Sign

class EvvanixPublisher implements Plugin<Project> {

  /**
   * The extension is registered under this name, and error messages prefix field names with it.
   */
  public static final String UPLOAD_INFO = "uploadInfo"
  private final ProjectConfigurationActionContainer configurationActionContainer
  /**
   * Static and shared by every plugin instance; apply overwrites its project, so messages go to
   * the project applied most recently.
   */
  private final static MessagePrinter messagePrinter = new MessagePrinter()

  @Inject
  EvvanixPublisher(ProjectConfigurationActionContainer configurationActionContainer) {
    this.configurationActionContainer = configurationActionContainer
  }

  @Override
  void apply(Project project) {
    // Set before any print call below, so messages are reported against this project.
    messagePrinter.project = project
    // A null result is not fatal; it leads to skipping the Maven repository and its upload task
    // further down.
    MavenRepoAccess mavenRepoAccess = MavenRepoAccess.load()
    if (mavenRepoAccess == null) {
      messagePrinter.printNoSonatypeCredentials()
    }

    UserPass userPass = UserPass.loadMybpmUserPass()
    if (userPass == null) {
      messagePrinter.printNoMybpmRepoError()
    }
    // Created now but read only inside the deferred action, because the build script sets its
    // fields after the plugin is applied.
    MavenUploadPluginExtension extension = project.extensions.create(UPLOAD_INFO, MavenUploadPluginExtension)
    LocalUtil.registerSourcesJavadocJarTasks(project)

    // A null result means the signing plugin is not applied and the publication stays unsigned.
    final GpgSignConf signConf = GpgSignConf.load()
    if (signConf == null) {
      messagePrinter.printNoSignConfError()
    }


    project.pluginManager.apply("java")
    project.pluginManager.apply("maven-publish")
    if (signConf != null) {
      project.pluginManager.apply("signing")

      // Runs once the task graph is final; signing properties are set only when some Sign task is
      // scheduled.
      project.gradle.taskGraph.whenReady { taskGraph ->
        if (taskGraph.allTasks.any { it instanceof Sign }) {
          // Set on every project of the build, not just this one.
          project.gradle.allprojects { it.ext."signing.secretKeyRingFile" = signConf.key_file_location }
          project.gradle.allprojects { it.ext."signing.password" = signConf.key_password }
          project.gradle.allprojects { it.ext."signing.keyId" = signConf.key_id }
        }
      }
    }

    // Executed after the build script is evaluated, so values assigned to the extension are
    // visible here.
    configurationActionContainer.add {
      if (extension.description == null) {
        // Both checks abort configuration before any publication is declared.
        throw messagePrinter.throwExtUploadToMavenCentral("klr96bhtO7", UPLOAD_INFO + ".description == null")
      }
      if (extension.url == null) {
        throw messagePrinter.throwExtUploadToMavenCentral("klr96bhtO7", UPLOAD_INFO + ".url == null")
      }

      project.publishing {
        publications {
          // Gradle derives publish task names from this name and the repository names below, e.g.
          // publishMainJavaPublicationToMybpmRepository, which the upload tasks at the end depend
          // on.
          mainJava(MavenPublication) {
            from project.components.java
            pom {
              packaging = "jar"

              name.set(project.name)
              description.set(extension.description)
              url.set(extension.url)
              scm {
                connection.set(extension.scm.connection)
                developerConnection.set(extension.scm.devConnection)
                url.set(extension.scm.url)
              }

              licenses {
                license {
                  name.set('The Apache License, Version 2.0')
                  url.set('http://www.apache.org/licenses/LICENSE-2.0.txt')
                }
              }

              developers {
                // One developer entry per list element, in list order; an empty list yields an
                // empty developers section.
                for (int i = 0; i < extension.developers.size(); i++) {
                  DeveloperModel model = extension.developers[i]
                  developer {
                    id.set(model.id)
                    name.set(model.name)
                    email.set(model.email)
                  }
                }
              }
            }
          }
        }

        repositories {
          if (mavenRepoAccess != null) {
            maven {
              name = "maven"
              def releasesUrl = uri("https://oss.sonatype.org/service/local/staging/deploy/maven2/")
              def snapshotsUrl = uri("https://oss.sonatype.org/content/repositories/snapshots/")
              // The version is compared as a string: 1.2-SNAPSHOT goes to the snapshots URL, 1.2
              // to the releases URL.
              url = version.toString().endsWith('SNAPSHOT') ? snapshotsUrl : releasesUrl

              credentials {
                username = mavenRepoAccess.repo_username
                password = mavenRepoAccess.repo_password
              }
            }
          }
          if (userPass != null) {
            maven {
              allowInsecureProtocol = true
              name = "mybpm"
              url = uri("https://repo.example/repository/jar-upload/")

              if (userPass != null) {
                credentials {
                  username = userPass.username
                  password = userPass.password
                }
              }
            }
          }
        }
      }

      if (signConf != null) {
        project.signing {
          // Refers to the publication by name, so it must come after the publishing block that
          // declares it.
          sign publishing.publications["mainJava"]
        }
      }

      project.java {
        // Attaches both jars to the java component, so the mainJava publication carries them.
        withJavadocJar()
        withSourcesJar()
      }

      project.tasks.withType(Javadoc) {
        // Javadoc errors do not fail the build, and doclint checks are switched off.
        failOnError false
        options.addStringOption('Xdoclint:none', '-quiet')
        options.addStringOption('encoding', 'UTF-8')
        options.addStringOption('charSet', 'UTF-8')
      }

      if (userPass != null) {
        // Does no work itself; running it triggers the publish task that Gradle generated for the
        // repository named mybpm.
        project.tasks.create(CommonFiles.UPLOAD_TO_MYBPM_REPO, DefaultTask) {
          group = "upload"
          dependsOn "publishMainJavaPublicationToMybpmRepository"
        }
      }

      if (mavenRepoAccess != null) {
        project.tasks.create(CommonFiles.UPLOAD_TO_MAVEN_REPO, DefaultTask) {
          group = "upload"
          dependsOn "publishMainJavaPublicationToMavenRepository"
        }
      }

      // Always created, because publishing to the local Maven repository needs no credentials.
      project.tasks.create(CommonFiles.UPLOAD_TO_LOCAL, DefaultTask) {
        group = "upload"
        dependsOn "publishMainJavaPublicationToMavenLocal"
      }
    }
  }

}
