/*
 * Holds id, title and description as three mutable strings.
 */
package peldator.viqaya.activewing.DataModel

class NotificationModel(var id: String,var title: String,var description: String)
