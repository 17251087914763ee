/*
 * Checks two things about the regression model. First, the transformer turns its linear predictor
 * into a prediction through the inverse of each link. Second, streamlining a pipeline removes a
 * zero-weight feature without changing what it predicts. Both tests build their models directly
 * and need no Spark.
 */
package com.vellavio.GeneralizedLinearModels

import com.vellavio.model.pack.UnitModel
import com.vellavio.model.pack.multiple.PipelineRegressionModel
import com.vellavio.plugin.core.io.{ColumnDef, ColumnType}
import org.junit.Assert.assertEquals
import org.junit.Test

class GLZRegressionModelTest {
  @Test def transformerAppliesEachLinksInverseToEta(): Unit = {
    // eta = 0.5 + 1.0 x value
    def predict(link: String, eta: Double) = new GLZRegressionTransformer(Seq(1.0), 0.5, link).predict(Seq(eta - 0.5))
    assertEquals(1 / (1 + math.exp(-2)), predict("logit", 2), 1e-12)
    // The probit inverse is the standard normal distribution function, which at 2 is about
    // 0.9772499.
    assertEquals(0.9772499, predict("probit", 2), 1e-7)
    assertEquals(1 - math.exp(-math.exp(2)), predict("cloglog", 2), 1e-12)
    assertEquals(math.exp(2), predict("log", 2), 1e-12)
    // The sqrt inverse squares eta: 2 gives 4.
    assertEquals(4.0, predict("sqrt", 2), 1e-12)
    assertEquals(0.5, predict("inverse", 2), 1e-12)
    assertEquals(2.0, predict("identity", 2), 1e-12)
    // A link name that is not listed is treated as identity, so it returns eta unchanged.
    assertEquals(2.0, predict("other", 2), 1e-12)
  }

  @Test def streamlineDropsZeroWeightFeaturesAndPredictsTheSame(): Unit = {
    val features = Seq("a", "b", "c").map(ColumnDef(_, ColumnType.Double))
    // Feature b has weight 0. The intercept is 1.0 and the link is log.
    val model = PipelineRegressionModel(Seq(new UnitModel(features)), GLZRegressionModel.make(Seq(2.0, 0.0, 3.0),
      features, 1.0, ColumnDef("y", ColumnType.Double), GLZUtils.stringIdentifier, "log"), GLZUtils.stringIdentifier)
    val streamlined = model.streamline(Seq("y")).asInstanceOf[PipelineRegressionModel]
    // The pipeline finds the final model's features by name in the output of the UnitModel, so
    // after streamlining it takes positions 0 and 2.
    assertEquals(Seq("a", "c"), streamlined.finalModel.inputFeatures.map(_.columnName))
    val row = Seq(0.1, 5.0, 0.2)
    // Row (0.1, 5.0, 0.2) gives eta = 1 + 0.2 + 0 + 0.6 = 1.8 in both models, so both predict
    // exp(1.8), and b's value of 5.0 has no effect.
    assertEquals(model.transformer.predict(row), streamlined.transformer.predict(row), 1e-12)
  }
}
