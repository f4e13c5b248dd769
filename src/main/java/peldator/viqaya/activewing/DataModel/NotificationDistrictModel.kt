/*
 * Holds four mutable strings; expiry is kept as text, not a date type.
 */
package peldator.viqaya.activewing.DataModel

class NotificationDistrictModel(var not_id: String, var title: String, var description: String,var expiry:String) {
}
