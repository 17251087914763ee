// Stand-in for the host platform's operator SDK: a linear predictor.
package com.vellavio.model.pack.ml

import com.vellavio.transformer.{RegressionTransformer, Row}

/** intercept + the sum of coefficient x value, the row's values lined up with the coefficients. */
class LinearRegressionTransformer(coefficients: Seq[Double], intercept: Double) extends RegressionTransformer {
  def predict(row: Row): Double =
    intercept + coefficients.zip(row).map { case (c, value) => c * value.asInstanceOf[Number].doubleValue }.sum
}
