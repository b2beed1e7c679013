/*
 * Signing key settings read from gpg-sign.properties; load returns null unless every key, each of
 * which is also a field name, has a non-blank value.
 */
package kz.evvanix.gradle.plugins.model

import kz.evvanix.gradle.plugins.model.files.CommonFiles

class GpgSignConf {

  public static final List<String> KEYS = ["key_file_location", "key_password", "key_id"]

  String key_file_location
  String key_password
  String key_id

  static GpgSignConf load() {
    CommonFiles.load(GpgSignConf, CommonFiles.GPG_SIGN, KEYS)
  }

}
