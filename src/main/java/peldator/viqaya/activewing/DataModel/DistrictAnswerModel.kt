/*
 * Holds seven mutable strings; as a plain class, it compares by reference.
 */
package peldator.viqaya.activewing.DataModel

class DistrictAnswerModel(var answer: String,var viq: String,var name: String,var unit: String,
                          var cluster: String,var zone: String,var district: String) {
}
