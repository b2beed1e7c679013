// Applies the plugin to a ProjectBuilder project, as a build would. Args: VERSION DESCRIPTION URL
import kz.evvanix.gradle.plugins.model.DeveloperModel
import org.gradle.configuration.project.ProjectConfigurationActionContainer
import org.gradle.testfixtures.ProjectBuilder

// Builds a test-fixture project in a new temporary directory, so a run never touches an existing
// build.
def project = ProjectBuilder.builder().withProjectDir(File.createTempDir()).withName("example").build()
project.group = "org.example"
project.version = args.length > 0 ? args[0] : "1.0-SNAPSHOT"
project.apply plugin: "kz.evvanix.publisher"
// A missing argument leaves description or url null; configuration then fails with a
// GradleException, which the catch below turns into exit code 1.
project.uploadInfo.description = args.length > 1 ? args[1] : null
project.uploadInfo.url = args.length > 2 ? args[2] : null
project.uploadInfo.scm {
  url = "https://git.example/example"
  connection = "scm:git:https://git.example/example.git"
  devConnection = "scm:git:ssh://git.example/example.git"
}
project.uploadInfo.developers = [new DeveloperModel(id: "ann", name: "Ann Example", email: "ann@example.org")]
try {
  // Runs the project's queued configuration actions, as evaluation would; the tasks and
  // repositories printed below are read only after this.
  project.services.get(ProjectConfigurationActionContainer).actions.each { it.execute(project) }
  def pomTask = project.tasks.generatePomFileForMainJavaPublication
  // Runs the POM task's actions directly, so the file exists at its destination before it is read.
  pomTask.actions.each { it.execute(pomTask) }
  println pomTask.destination.text
  project.tasks.matching { it.group == "upload" }.each { println "task ${it.name} depends on ${it.dependsOn}" }
  project.publishing.repositories.each { println "repository ${it.name} at ${it.url}" }
  // The signing task appears only when signing was configured, which the test ties to
  // gpg-sign.properties being present.
  println "signed: ${project.tasks.findByName('signMainJavaPublication') != null}"
} catch (Exception e) {
  System.err.println "error: ${e.message}"
  System.exit(1)
}
System.exit(0)
