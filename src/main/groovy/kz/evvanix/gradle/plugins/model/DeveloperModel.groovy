/*
 * One developer entry; each one becomes a developer element in the POM.
 */
package kz.evvanix.gradle.plugins.model

class DeveloperModel {
  String id
  String name
  String email
}
