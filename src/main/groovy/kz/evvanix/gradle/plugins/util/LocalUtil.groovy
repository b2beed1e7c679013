/*
 * Registers sources and javadoc jar tasks once the java plugin is applied, whether that happens
 * before or after this call; the javadoc jar packs the javadoc task's output.
 */
package kz.evvanix.gradle.plugins.util

import org.gradle.api.Project
import org.gradle.api.tasks.bundling.Jar

class LocalUtil {

  static void registerSourcesJavadocJarTasks(Project project) {
    project.pluginManager.withPlugin("java") {
      project.tasks.register("sourcesJar", Jar) {
        archiveClassifier.set("sources")
        from project.sourceSets.main.allSource
      }
      project.tasks.register("javadocJar", Jar) {
        archiveClassifier.set("javadoc")
        from project.tasks.named("javadoc")
      }
    }
  }

}
