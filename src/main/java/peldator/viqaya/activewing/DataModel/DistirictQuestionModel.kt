/*
 * Holds three mutable strings; as a plain class, equality compares references.
 */
package peldator.viqaya.activewing.DataModel

class DistirictQuestionModel(var ques_id: String,var question: String,var flag: String) {
}
