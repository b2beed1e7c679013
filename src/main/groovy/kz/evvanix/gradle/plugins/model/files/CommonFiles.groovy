/*
 * Names the upload tasks and the properties files under .evvanix in the user's home, and turns
 * such a file into a typed object. load reads the file as Java properties and builds the type from
 * a key-to-value map, so each key must be a settable property of that type.
 */
package kz.evvanix.gradle.plugins.model.files

class CommonFiles {

  public static final String UPLOAD_TO_MYBPM_REPO = "uploadToMybpmRepo"
  public static final String UPLOAD_TO_MAVEN_REPO = "uploadToMavenRepo"
  public static final String UPLOAD_TO_LOCAL = "uploadToLocal"

  public static final String MAVEN_REPO_ACCESS = "maven-repo-access.properties"
  public static final String MYBPM_USER_PASS = "mybpm-user-pass.properties"
  public static final String GPG_SIGN = "gpg-sign.properties"

  static File file(String name) {
    // Reads user.home on every call, so changing that property, as the tests do, redirects every
    // later lookup.
    new File(System.getProperty("user.home"), ".evvanix/" + name)
  }

  // null when the file is absent or a key is missing or blank
  static <T> T load(Class<T> type, String name, List<String> keys) {
    File file = file(name)
    if (!file.isFile()) {
      return null
    }
    Properties properties = new Properties()
    file.withInputStream { properties.load(it) }
    // A value of only spaces trims to an empty, false string and counts as missing, so "password=
    // " gives null; values that pass are stored untrimmed.
    keys.every { properties.getProperty(it)?.trim() } ? type.newInstance(keys.collectEntries { [it, properties.getProperty(it)] }) : null
  }

}
