/*
 * Holds one attended event's values as mutable properties.
 */
package peldator.viqaya.activewing.DataModel

/**
 * All properties are strings except sub_flag, the only Boolean.
 */
class AttendedEventModel(var event_id: String, var event_name: String, var event_desc: String, var e_date: String, var score: String,
                         var image: String, var sub_flag: Boolean, var sub_event_id: String,
                         var sub_event_name: String, var sub_event_score: String, var flag: String)
