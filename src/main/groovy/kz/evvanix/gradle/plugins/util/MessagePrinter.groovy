/*
 * Reports missing credential files as warnings on the project logger, naming the file path, the
 * keys it needs and what is left out. It also builds error exceptions tagged with a code and the
 * project path. Each warning resolves the path through CommonFiles.file, so the path follows the
 * current user.home.
 */
package kz.evvanix.gradle.plugins.util

import kz.evvanix.gradle.plugins.model.GpgSignConf
import kz.evvanix.gradle.plugins.model.MavenRepoAccess
import kz.evvanix.gradle.plugins.model.UserPass
import kz.evvanix.gradle.plugins.model.files.CommonFiles
import org.gradle.api.GradleException
import org.gradle.api.Project

class MessagePrinter {

  Project project

  void printNoSonatypeCredentials() {
    warn(CommonFiles.MAVEN_REPO_ACCESS, MavenRepoAccess.KEYS, "repository maven and task " + CommonFiles.UPLOAD_TO_MAVEN_REPO)
  }

  void printNoMybpmRepoError() {
    warn(CommonFiles.MYBPM_USER_PASS, UserPass.KEYS, "repository mybpm and task " + CommonFiles.UPLOAD_TO_MYBPM_REPO)
  }

  void printNoSignConfError() {
    warn(CommonFiles.GPG_SIGN, GpgSignConf.KEYS, "signing")
  }

  GradleException throwExtUploadToMavenCentral(String code, String message) {
    // Only builds the exception. For example, code "c1" and message "no url" on the root project
    // give "c1: no url in project :".
    new GradleException("$code: $message in project $project.path")
  }

  private void warn(String fileName, List<String> keys, String leftOut) {
    project.logger.warn("No ${CommonFiles.file(fileName)} with keys ${keys.join(', ')}: $leftOut left out")
  }

}
