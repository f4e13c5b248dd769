/*
 * Holds eight mutable strings, btn among them, all required by the constructor.
 */
package peldator.viqaya.activewing.DataModel

class SubEventModel(var id:String,var event_id:String, var sub_event_name:String, var event_desc:String,
                    var e_date:String, var e_time:String, var score:String,var btn:String) {

}
