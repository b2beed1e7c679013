/*
 * Username and password from mybpm-user-pass.properties; load returns null when either key is
 * missing or holds only whitespace.
 */
package kz.evvanix.gradle.plugins.model

import kz.evvanix.gradle.plugins.model.files.CommonFiles

class UserPass {

  public static final List<String> KEYS = ["username", "password"]

  String username
  String password

  static UserPass loadMybpmUserPass() {
    CommonFiles.load(UserPass, CommonFiles.MYBPM_USER_PASS, KEYS)
  }

}
