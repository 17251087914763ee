/*
 * Trains a poisson model through the operator's runtime on a small temporary CSV and compares it
 * with Spark's own GeneralizedLinearRegression, fitted on the same rows. The companion object
 * holds everything the tests share. One SparkSession is started before the class and stopped after
 * it, when the file is also deleted. The lazy values are built on first use, so the dialog
 * parameters, the trained model and Spark's reference model are each computed once, after Spark is
 * running. Both tests read the same trained output.
 */
package com.vellavio.GeneralizedLinearModels

import java.io.File
import java.nio.file.Files

import com.vellavio.GeneralizedLinearModels.GLZUtils._
import com.vellavio.plugin.core.OperatorListener
import com.vellavio.plugin.core.datasource.OperatorDataSourceManager
import com.vellavio.plugin.core.dialog.OperatorDialog
import com.vellavio.plugin.core.io._
import com.vellavio.plugin.core.spark.SparkExecutionContext
import com.vellavio.plugin.core.utils.AddendumWriter
import com.vellavio.plugin.core.visualization.{CompositeVisualModel, HtmlVisualModel, TabularVisualModel}
import org.apache.spark.ml.feature.RFormula
import org.apache.spark.ml.regression.GeneralizedLinearRegression
import org.apache.spark.sql.SparkSession
import org.junit.Assert.{assertEquals, assertTrue}
import org.junit.{AfterClass, BeforeClass, Test}

object GeneralizedLinearModelsRuntimeTest {
  /**
   * This is a var because startSpark assigns it. JUnit's class hooks must be static, which is why
   * they sit in the companion object.
   */
  private var spark: SparkSession = _
  private val csv = File.createTempFile("glz", ".csv")
  private val input = HdfsTabularDataset(csv.getPath, TabularSchema(Seq(ColumnDef("y", ColumnType.Double),
    ColumnDef("x", ColumnType.Double), ColumnDef("color", ColumnType.String))))
  private val runtime = new GeneralizedLinearModelsRuntime
  /**
   * It is lazy so it reads spark only after startSpark has set it.
   */
  private lazy val context = SparkExecutionContext(spark)

  @BeforeClass def startSpark(): Unit = {
    // green is the most frequent color and blue the least, so Spark's category order is not alphabetical.
    Files.write(csv.toPath, Seq("y,x,color", "1,0.5,green", "2,1.0,green", "4,1.5,green", "3,2.0,green", "6,2.5,green",
      "0,0.5,red", "1,1.0,red", "1,1.5,red", "3,2.0,red", "2,0.5,blue", "5,1.5,blue", "7,2.5,blue", "4,,green")
      .mkString("\n").getBytes)
    // local[1] runs Spark on a single thread.
    spark = SparkSession.builder.master("local[1]").config("spark.ui.enabled", "false").getOrCreate()
  }

  @AfterClass def stopSpark(): Unit = {
    spark.stop()
    csv.delete()
  }

  /** The dialog's values as the host takes them: a poisson model (log link, the default) of y on x and color. */
  private lazy val params = {
    val dialog = new OperatorDialog(input.tabularSchema)
    new GeneralizedLinearModelsGUINode().onPlacement(dialog, new OperatorDataSourceManager, new OperatorSchemaManager)
    Seq(stringModelFamily -> "poisson", stringDependentColumn -> "y", stringIndependentColumns -> "x,color")
      .foreach { case (id, value) => dialog.setValue(id, value) }
    dialog.parameters
  }

  private lazy val trained = runtime.onExecution(context, input, params, new OperatorListener)

  /** Spark's own model of the same rows, with the job's settings. */
  private lazy val (sparkModel, sparkPredictions) = {
    // na.drop removes the row with no x, leaving the 12 rows that the model is fitted on.
    val data = spark.read.option("header", "true").schema("y DOUBLE, x DOUBLE, color STRING").csv(csv.getPath).na.drop()
    // RFormula encodes color as indicator columns, keeping x as a number.
    val matrix = new RFormula().setFormula("y ~ x + color").fit(data).transform(data)
    // maxIter 100 matches the dialog's default for maximum iterations.
    val model = new GeneralizedLinearRegression().setFamily("poisson").setLink("log").setMaxIter(100).setTol(1e-4)
      .fit(matrix)
    (model, model.transform(matrix))
  }
}

class GeneralizedLinearModelsRuntimeTest {
  import GeneralizedLinearModelsRuntimeTest._

  @Test def trainsThroughTheRuntimeAndShowsTheResults(): Unit = {
    val results = runtime.createVisualResults(context, input, trained, params, new OperatorListener)
      .asInstanceOf[CompositeVisualModel].visualModels
    // The three results come in a fixed order: the summary, goodness of fit, then the parameter
    // estimates.
    assertEquals(Seq(AddendumWriter.SUMMARY_DISPLAY_NAME, stringGOF, stringParameterEstimates), results.map(_._1))
    val summary = results(0)._2.asInstanceOf[HtmlVisualModel].html
    // The summary reports 13 rows read and 12 used, which accounts for the row without x.
    assertTrue(summary, summary.contains(s"$stringOriginalN: 13 <br> $stringActualN: 12 <br>"))
    // The intercept is the first row of the estimates table, with its estimate in column 1 and its
    // standard error in column 2.
    val interceptRow = results(2)._2.asInstanceOf[TabularVisualModel].rows.head
    assertEquals(stringIntercept, interceptRow(0))
    assertEquals(sparkModel.intercept, interceptRow(1).toDouble, 1e-12)
    // Spark places the intercept's standard error last in coefficientStandardErrors, after those
    // of the features.
    assertEquals(sparkModel.summary.coefficientStandardErrors.last, interceptRow(2).toDouble, 1e-12)
  }

  @Test def trainedModelPredictsWhatSparksModelPredicts(): Unit = {
    val model = trained.model
    val transformer = model.transformer
    // Each of Spark's 12 scored rows is fed back in the order of the runtime model's input
    // features, looked up by name. This passes color as its text and x as a double.
    for (row <- sparkPredictions.collect()) {
      assertEquals(row.getAs[Double]("prediction"),
        transformer.predict(model.inputFeatures.map(feature => row.getAs[Any](feature.columnName))), 1e-9)
    }
  }
}
