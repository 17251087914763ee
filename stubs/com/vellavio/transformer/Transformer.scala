// Stand-in for the host platform's operator SDK: the rows that models score, and what scores them.
package com.vellavio

package object transformer {
  /** A row's values, in the order of a model's input features. */
  type Row = Seq[Any]
}

package transformer {

  /** Turns a row of a model's input features into a row of its output features. */
  trait Transformer {
    def apply(row: Row): Row
  }

  trait RegressionTransformer {
    def predict(row: Row): Double
  }
}
