/*
 * Pairs a title and url with isSms, the only Boolean here.
 */
package peldator.viqaya.activewing.DataModel

class MenuAlertModel(var title: String, var url: String, var isSms: Boolean)
