/*
 * Repository login read from maven-repo-access.properties; load returns null if either key is
 * absent or blank, and KEYS must match the field names.
 */
package kz.evvanix.gradle.plugins.model

import kz.evvanix.gradle.plugins.model.files.CommonFiles

class MavenRepoAccess {

  public static final List<String> KEYS = ["repo_username", "repo_password"]

  String repo_username
  String repo_password

  static MavenRepoAccess load() {
    CommonFiles.load(MavenRepoAccess, CommonFiles.MAVEN_REPO_ACCESS, KEYS)
  }

}
