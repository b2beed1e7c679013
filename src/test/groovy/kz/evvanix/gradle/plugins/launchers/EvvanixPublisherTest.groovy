/*
 * Runs the publisher plugin on ProjectBuilder projects with user.home pointed at a per-test temp
 * directory, so the credential files written there decide which repositories, upload tasks and
 * signing appear. Gradle's log output is copied into a buffer so that warnings can be asserted.
 * configure applies the plugin, fills uploadInfo and then runs the project's configuration
 * actions; tasks and repositories are read only after that step. Tests write the properties files
 * before configure because the plugin reads them during configuration.
 */
package kz.evvanix.gradle.plugins.launchers

import kz.evvanix.gradle.plugins.model.DeveloperModel
import kz.evvanix.gradle.plugins.model.GpgSignConf
import kz.evvanix.gradle.plugins.model.MavenRepoAccess
import kz.evvanix.gradle.plugins.model.UserPass
import org.gradle.api.GradleException
import org.gradle.api.Project
import org.gradle.configuration.project.ProjectConfigurationActionContainer
import org.gradle.internal.logging.events.OutputEventListener
import org.gradle.testfixtures.ProjectBuilder
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import org.slf4j.LoggerFactory

import static org.junit.jupiter.api.Assertions.*

class EvvanixPublisherTest {

  @TempDir
  File home
  // Captured when the instance is built, so restoreHome can put the real home back after each
  // test.
  String userHome = System.getProperty("user.home")
  StringBuilder log = new StringBuilder()
  // The original Gradle listener, kept so the tee can forward to it and restoreHome can reinstall
  // it.
  OutputEventListener gradleOutput = LoggerFactory.ILoggerFactory.outputEventListener

  @BeforeEach
  void pointHome() {
    // Redirects CommonFiles.file lookups into the temp directory; the .evvanix folder is created
    // here so write needs no parent directories.
    System.setProperty("user.home", home.path)
    new File(home, ".evvanix").mkdir()
    // Tees every output event, appending it to log for assertions and still passing it on to
    // Gradle's listener.
    LoggerFactory.ILoggerFactory.outputEventListener = { log.append(it); gradleOutput.onOutput(it) } as OutputEventListener
  }

  @AfterEach
  void restoreHome() {
    System.setProperty("user.home", userHome)
    LoggerFactory.ILoggerFactory.outputEventListener = gradleOutput
  }

  void write(String name, String text) {
    new File(home, ".evvanix/" + name).text = text
  }

  void writeAllFiles() {
    write("maven-repo-access.properties", "repo_username=mu\nrepo_password=mp\n")
    write("mybpm-user-pass.properties", "username=bu\npassword=bp\n")
    write("gpg-sign.properties", "key_file_location=/ring.gpg\nkey_password=kp\nkey_id=AB12\n")
  }

  // The defaults give a release version and both fields the plugin requires; the closure runs with
  // uploadInfo as its delegate.
  Project configure(String version = "1.0", Closure fill = { description = "Demo"; url = "https://demo.example" }) {
    // The project directory sits under the per-test home, so each test gets a fresh project.
    Project project = ProjectBuilder.builder().withProjectDir(new File(home, "demo")).withName("demo").build()
    project.version = version
    project.apply plugin: "kz.evvanix.publisher"
    project.uploadInfo.with(fill)
    // Runs the queued configuration actions as project evaluation would; every test reads plugin
    // tasks and repositories only after this.
    project.services.get(ProjectConfigurationActionContainer).actions.each { it.execute(project) }
    project
  }

  @Test
  void credentialFiles() {
    writeAllFiles()
    // All three keys are present, so load returns a filled instance.
    GpgSignConf conf = GpgSignConf.load()
    assertEquals(["/ring.gpg", "kp", "AB12"], [conf.key_file_location, conf.key_password, conf.key_id])
    new File(home, ".evvanix/maven-repo-access.properties").delete()
    // With the file absent, load returns null.
    assertNull(MavenRepoAccess.load())
    write("mybpm-user-pass.properties", "username=bu\n")
    // With the password key missing, load returns null.
    assertNull(UserPass.loadMybpmUserPass())
    write("mybpm-user-pass.properties", "username=bu\npassword= \n")
    // A password of a single space trims to empty, so this also gives null.
    assertNull(UserPass.loadMybpmUserPass())
  }

  @Test
  void applyWithAllFiles() {
    writeAllFiles()
    Project project = configure()
    ["java", "maven-publish", "signing"].each { assertTrue(project.pluginManager.hasPlugin(it), it) }
    assertNotNull(project.extensions.findByName("uploadInfo"))
  }

  @Test
  void missingDescriptionOrUrlStopsConfiguration() {
    // Each closure leaves one required field unset, and both cases must fail with a message
    // holding the same code.
    [{ url = "u" }, { description = "d" }].each { fill ->
      assertTrue(assertThrows(GradleException) { configure("1.0", fill) }.message.contains("klr96bhtO7"))
    }
  }

  @Test
  void pomHoldsUploadInfo() {
    Project project = configure("1.0") {
      description = "Demo"
      url = "https://demo.example"
      // Mixes direct assignment and the scm block to show that both reach the same Scm object.
      scm.url = "https://git.example/demo"
      scm {
        connection = "scm:git:https://git.example/demo.git"
        devConnection = "scm:git:ssh://git.example/demo.git"
      }
      developers = [new DeveloperModel(id: "a", name: "Ann", email: "a@x"), new DeveloperModel(id: "b", name: "Bob", email: "b@x")]
    }
    def task = project.tasks.generatePomFileForMainJavaPublication
    // Runs the POM task's actions directly so the file exists to parse.
    task.actions.each { it.execute(task) }
    def pom = new XmlSlurper().parse(task.destination)
    // uploadInfo sets no license, so the license name comes from the plugin.
    assertEquals(["demo", "Demo", "https://demo.example", "The Apache License, Version 2.0"],
        [pom.name, pom.description, pom.url, pom.licenses.license.name]*.text())
    assertEquals(["https://git.example/demo", "scm:git:https://git.example/demo.git", "scm:git:ssh://git.example/demo.git"],
        [pom.scm.url, pom.scm.connection, pom.scm.developerConnection]*.text())
    assertEquals(["a:Ann:a@x", "b:Bob:b@x"], pom.developers.developer.collect { "$it.id:$it.name:$it.email" as String })
  }

  @Test
  void uploadToMavenRepo() {
    writeAllFiles()
    // A -SNAPSHOT version selects the snapshots URL; the last assertion checks the release URL
    // using the default version 1.0.
    Project project = configure("1.0-SNAPSHOT")
    assertEquals(["publishMainJavaPublicationToMavenRepository"] as Set, project.tasks.uploadToMavenRepo.dependsOn)
    def repo = project.publishing.repositories.maven
    // The credentials match maven-repo-access.properties as written by writeAllFiles.
    assertEquals(["mu", "mp"], [repo.credentials.username, repo.credentials.password])
    assertEquals("https://oss.sonatype.org/content/repositories/snapshots/", repo.url.toString())
    assertEquals("https://oss.sonatype.org/service/local/staging/deploy/maven2/", configure().publishing.repositories.maven.url.toString())
  }

  @Test
  void uploadToMybpmRepo() {
    writeAllFiles()
    Project project = configure()
    assertEquals(["publishMainJavaPublicationToMybpmRepository"] as Set, project.tasks.uploadToMybpmRepo.dependsOn)
    def repo = project.publishing.repositories.mybpm
    assertEquals(["bu", "bp"], [repo.credentials.username, repo.credentials.password])
  }

  @Test
  void noFilesLeavesOnlyLocalUpload() {
    // With no files written, only the local upload task exists, there are no repositories and the
    // signing plugin is not applied.
    Project project = configure()
    assertEquals(["uploadToLocal"], project.tasks.matching { it.group == "upload" }*.name)
    assertEquals(["publishMainJavaPublicationToMavenLocal"] as Set, project.tasks.uploadToLocal.dependsOn)
    assertTrue(project.publishing.repositories.empty)
    assertFalse(project.pluginManager.hasPlugin("signing"))
    // The full path of each missing file appears in the captured warnings.
    ["maven-repo-access", "mybpm-user-pass", "gpg-sign"].each {
      assertTrue(log.contains(new File(home, ".evvanix/${it}.properties").path), it)
    }
  }

  @Test
  void signFileSignsPublication() {
    writeAllFiles()
    // The signing task exists when gpg-sign.properties is present.
    assertNotNull(configure().tasks.findByName("signMainJavaPublication"))
  }

  @Test
  void sourcesAndJavadocJars() {
    Project project = configure()
    // The jar tasks exist without any credential files, since LocalUtil registers them only on the
    // java plugin.
    assertEquals(["sources", "javadoc"], [project.tasks.sourcesJar, project.tasks.javadocJar]*.archiveClassifier*.get())
    // Javadoc errors do not fail the build, and doclint is turned off through the extra options.
    assertFalse(project.tasks.javadoc.failOnError)
    assertEquals("charSet:UTF-8, Xdoclint:none:-quiet", project.tasks.javadoc.options.extraOptions)
  }

}
