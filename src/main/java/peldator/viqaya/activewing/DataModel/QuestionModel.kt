/*
 * Holds three mutable strings, answer among them; all are required constructor arguments.
 */
package peldator.viqaya.activewing.DataModel

class QuestionModel(var ques_id:String, var ques:String, var answer:String) {
}
