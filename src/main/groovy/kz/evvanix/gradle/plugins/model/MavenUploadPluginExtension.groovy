/*
 * POM metadata that a build sets; scm blocks and direct scm field assignments both change the one
 * final Scm instance.
 */
package kz.evvanix.gradle.plugins.model

import org.gradle.api.Action

class MavenUploadPluginExtension {

  String description
  String url
  final Scm scm = new Scm()
  List<DeveloperModel> developers = []

  void scm(Action<? super Scm> action) {
    action.execute(scm)
  }

  static class Scm {
    String url
    String connection
    String devConnection
  }

}
