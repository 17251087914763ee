/*
 * Scores a row with a generalized linear model: the linear predictor from
 * LinearRegressionTransformer is mapped through the inverse of the named link. The model holds
 * coefficients, features, intercept and link name, and builds a fresh transformer on each request.
 */
package com.vellavio.GeneralizedLinearModels

import breeze.numerics.sigmoid
import breeze.stats.distributions.Gaussian
import com.vellavio.model.RegressionRowModel
import com.vellavio.model.pack.ml.LinearRegressionTransformer
import com.vellavio.model.pack.util.TransformerUtil
import com.vellavio.plugin.core.io.ColumnDef
import com.vellavio.transformer.RegressionTransformer
import com.vellavio.transformer.Row
import com.vellavio.util.FilteredSeq

object GLZRegressionModel {
  def make(coefficients: Seq[Double],
           inputFeatures: Seq[ColumnDef],
           intercept: Double = 0,
           depFeature: ColumnDef,
           identifier: String = "",
           linkFunction: String = ""): GLZRegressionModel = {
    // Coefficients pass through TransformerUtil.toJavaDoubleSeq; every other argument is forwarded
    // unchanged.
    new GLZRegressionModel(coefficients = TransformerUtil.toJavaDoubleSeq(coefficients),
      inputFeatures, intercept, depFeature, identifier, linkFunction)
  }
}

case class GLZRegressionModel(coefficients: Seq[Double],
                              inputFeatures: Seq[ColumnDef],
                              intercept: Double = 0,
                              depFeature: ColumnDef,
                              override val identifier: String = "",
                              linkFunction: String = ""
                             ) extends RegressionRowModel {

  override def transformer: GLZRegressionTransformer = {
    new GLZRegressionTransformer(coefficients, intercept, linkFunction)
  }

  override def dependentFeature: ColumnDef = depFeature

  override def streamline(requiredOutputFeatureNames: Seq[String]): RegressionRowModel = {
    // Keep only the features whose coefficient is non-zero.
    val nonZeroCoefficientIndices = coefficients.indices.filter(i => coefficients(i) != 0)

    new GLZRegressionModel(new FilteredSeq(coefficients, nonZeroCoefficientIndices),
      new FilteredSeq(inputFeatures, nonZeroCoefficientIndices), intercept, depFeature, identifier, linkFunction)
  }
}

class GLZRegressionTransformer(coefficients: Seq[Double],
                               intercept: Double,
                               linkFunction: String) extends RegressionTransformer {
  /**
   * Built once per transformer and reused by every predict call.
   */
  val linearRegressionTransformer = new LinearRegressionTransformer(coefficients, intercept)

  override def predict(row: Row): Double = {
    // This call sits outside the try, so its exceptions propagate rather than becoming NaN.
    val eta = linearRegressionTransformer.predict(row)
    try{
      // Matching is exact and case-sensitive, so "Logit" falls through to identity.
      linkFunction match {
        case "logit" =>
          sigmoid(eta)
        case "probit" =>
          Gaussian(0, 1).cdf(eta)
        case "cloglog" =>
          // For eta = 0 this gives 1 - e^-1, about 0.632.
          1 - Math.exp(-Math.exp(eta))
        case "log" =>
          Math.exp(eta)
        case "sqrt" =>
          Math.pow(eta, 2)
        case "inverse" =>
          // With eta = 0, Double division yields Infinity rather than throwing.
          1 / eta
        case _ =>
          // Treat any other "link" parameter as "identity":
          eta
      }
    } catch {
      // Any throwable from the link mapping turns the prediction into NaN.
      case e: Throwable =>
        Double.NaN
    }
  }
}
