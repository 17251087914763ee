/*
 * Trains a Spark generalized linear regression on the selected columns of a tabular dataset, and
 * returns it as a row-scoring pipeline along with HTML report tables. Selected predictors are
 * split into string (categorical) and non-string (continuous) columns and combined into an
 * RFormula. That formula is fitted on rows without nulls and saved to a temporary directory. A
 * GeneralizedLinearRegression is then fitted on the resulting label and feature columns, and its
 * estimates and summary statistics are tabulated. The saved formula pipeline is read back to
 * recover the StringIndexer category labels, and then deleted. Those labels drive a one-hot
 * encoding model that, together with a unit model for the continuous columns, feeds a
 * GLZRegressionModel.
 */
package com.vellavio.GeneralizedLinearModels

import java.net.URI
import java.util.UUID

import com.vellavio.GeneralizedLinearModels.GLZUtils._
import com.vellavio.model.pack.multiple.{CombinerModel, PipelineRegressionModel}
import com.vellavio.model.pack.preprocess._
import com.vellavio.model.pack.UnitModel
import com.vellavio.plugin.core.io.{ColumnType, HdfsTabularDataset}
import com.vellavio.plugin.core.spark.{AlpineSparkEnvironment, SparkIOTypedPluginJob}
import com.vellavio.plugin.core.utils.HtmlTabulator
import com.vellavio.plugin.core.{OperatorListener, OperatorParameters}
import com.vellavio.plugin.model.RegressionModelWrapper
import org.apache.hadoop.fs.Path
import org.apache.spark.ml.PipelineModel
import org.apache.spark.ml.attribute.AttributeGroup
import org.apache.spark.ml.feature.{RFormula, StringIndexerModel}
import org.apache.spark.ml.regression.GeneralizedLinearRegression
import org.apache.spark.sql.DataFrame

import scala.collection.mutable.ListBuffer
import scala.collection.mutable.ArrayBuffer
import scala.util.Try

class GeneralizedLinearModelsTrainingJob extends SparkIOTypedPluginJob[HdfsTabularDataset, RegressionModelWrapper] {

  /**
    * Train method for Generalized Linear Models.
    *
    * @param input              input tabular dataset
    * @param operatorParameters parameter object passed to the training job
    * @return Generalized Linear Models Model Object
    */
  override def onExecution(alpineSparkEnvironment: AlpineSparkEnvironment,
                           input: HdfsTabularDataset,
                           operatorParameters: OperatorParameters,
                           listener: OperatorListener): RegressionModelWrapper = {
    val inputDataFrame: DataFrame = alpineSparkEnvironment.getSparkUtils.getDataFrame(input)
    val dependentColumn = operatorParameters.getTabularDatasetSelectedColumnName(stringDependentColumn)
    // `.get` throws NoSuchElementException if the selected dependent column is not a defined
    // column of the schema.
    val depColumnDef = input.tabularSchema
       .getDefinedColumns.find(c => c.columnName == dependentColumn).get

    val independentColumnNames = operatorParameters.getTabularDatasetSelectedColumnNames(stringIndependentColumns)

    // Follows the schema's column order, not the selection order, and the formula, indexer stages
    // and encoding model below all inherit that order.
    val categoricalPredDefs = input.tabularSchema
      .getDefinedColumns
      .filter(c => 
        (c.columnType == ColumnType.String) && independentColumnNames.contains(c.columnName)
      )
    val categoricalPredNames = categoricalPredDefs.map(_.columnName)

    // The complement of the categorical filter, so each selected predictor lands in exactly one of
    // the two groups.
    val continuousPredDefs = input.tabularSchema
      .getDefinedColumns.filter(c => 
        (c.columnType != ColumnType.String) && independentColumnNames.contains(c.columnName)
      )

    val continuousPredNames = continuousPredDefs.map(_.columnName)

    // Create an RFormula object based on user input

    val modelFormulaString = dependentColumn + " ~ " + (continuousPredNames ++ categoricalPredNames).mkString("+")
    // the label is only force-indexed for the binomial family
    val modelFormula: RFormula = if (operatorParameters.getStringValue(stringModelFamily) == "binomial") 
      // The formula lists continuous terms before categorical ones, the same order the
      // CombinerModel uses at 199, so coefficients can be matched to output features by position.
      // For binomial, forcing the label to be indexed adds a label StringIndexerModel stage, which
      // the splitAt at 173 expects to be last.
      new RFormula()
        .setFormula(modelFormulaString)
        .setForceIndexLabel(true)
        .setFeaturesCol(stringFeatureVector)
        .setLabelCol(stringLabelColumn)
    else new RFormula()
        .setFormula(modelFormulaString)
        .setForceIndexLabel(false)
        .setFeaturesCol(stringFeatureVector)
        .setLabelCol(stringLabelColumn)

    // Counted before dropping nulls. With actualN at 106 it shows how many rows were lost: 1000
    // rows with 30 containing a null in any column, even an unselected one, report 1000 and 970.
    val originalN = inputDataFrame.count
    /* Drop rows with missing values before fitting the model. */
    val cleanDF = inputDataFrame.na.drop()
    val rFormulaModel = modelFormula.fit(cleanDF)

    /** Save the RFormulaModel so its pipeline stages can be read back below */
    val tempDir = Try(
      alpineSparkEnvironment.sparkSession.sparkContext.getConf.get("spark.local.dir")
    ).getOrElse(stringSparkLocalDirectory)
    // The random UUID gives each run its own directory; `normalize` collapses doubled slashes and
    // `getPath` keeps only the path part of the URI.
    val outFile = new URI(tempDir + "/" + "rFormulaModel_" + s"${UUID.randomUUID}").normalize.getPath
    // On failure the error is rethrown after printing, so the job fails before fitting.
    try {
      rFormulaModel.write.overwrite.save(outFile)
    } catch {
      case e: Throwable =>
        println(stringUnableToSaveModel)
        throw e
    }

    // Create modelMatrix and fit a glm model
    val modelMatrix = rFormulaModel.transform(cleanDF).select(stringLabelColumn, stringFeatureVector)

    // The tolerance parameter is read as an exponent: a value of 6 gives setTol(1e-6).
    val mlModel = new GeneralizedLinearRegression()
      .setFamily(operatorParameters.getStringValue(stringModelFamily))
      .setLink(operatorParameters.getStringValue(stringLinkFunction))
      .setMaxIter(operatorParameters.getIntValue(stringMaxIterations))
      .setRegParam(operatorParameters.getDoubleValue(stringRegularizationParameter))
      .setTol(1.0 / math.pow(10.0, operatorParameters.getDoubleValue(stringConvergenceTolerance)))
      .fit(modelMatrix)

    val actualN = modelMatrix.count
    // Holds slope coefficients only; the intercept is read separately as mlModel.intercept.
    val modelCoefficients = mlModel.coefficients.toArray

    // Column 1 is the feature vector, because of the select order at 96, and RFormula's attribute
    // metadata supplies the feature names; the `.get` calls fail if that metadata is missing.
    val independentColumns: Array[String] = AttributeGroup
      .fromStructField(modelMatrix.schema(1))
      .attributes.get.map(_.name.get)

    // model building done. Preparing the output messages
    // User Inputs
    val messageList = List(
      List(s"<b>$stringParamSelected </b>", ""),
      List(stringDispDepColumn + ":", dependentColumn),
      List(stringDispIndepColumns + ": ", independentColumnNames.mkString(" ")),
      List(stringDistFamily + ": ", mlModel.getFamily),
      List(stringLinkFn + ": ", mlModel.getLink),
      List(stringMaxItr + ": ", mlModel.getMaxIter.toString),
      List(stringConvergenceTolerance + ": ", mlModel.getTol.toString),
      List(stringRidgeParam + ": ", mlModel.getRegParam.toString)
    )

    // build html message
    val weightsMsg = new ListBuffer[Seq[String]]()
    val metricsMsg = new ListBuffer[Seq[String]]()

    // Both arrays put the intercept first, so names and estimates line up index by index.
    val paramNames = Array(stringIntercept) ++ independentColumns
    val paramVals = Array(mlModel.intercept) ++ modelCoefficients
    // the model summary is not always available
    if (mlModel.hasSummary) {
      val summary = mlModel.summary
      // zip truncates to the shortest array, so any length mismatch silently drops rows from the
      // table.
      // Spark's summary arrays put the intercept last; move it first to line up with paramNames.
      def interceptFirst(a: Array[Double]) = a.last +: a.init
      // Spark lists the intercept's statistic last, so [se1, se2, seI] becomes [seI, se1, se2] to
      // match paramNames.
      paramNames.zip(paramVals).zip(interceptFirst(summary.coefficientStandardErrors))
        .zip(interceptFirst(summary.tValues)).zip(interceptFirst(summary.pValues)).foreach {
        // a is the name, b the estimate, c the standard error, d the t value and e the p value.
        case ((((a, b), c), d), e) =>
          weightsMsg.append(Seq(a, b.toString, c.toString, d.toString, e.toString))
      }

      val gofLabels = Array(stringDispersion, stringNullDeviance, stringResidualdfNullDeviance, stringDeviance,
        stringResidualdfDeviance, stringAIC)
      // Labels and statistics are paired by position, so the two sequences must stay in the same
      // order.
      val gofStats = ArrayBuffer(summary.dispersion, summary.nullDeviance, summary.residualDegreeOfFreedomNull,
        summary.deviance, summary.residualDegreeOfFreedom, summary.aic)
      gofLabels.zip(gofStats).foreach {
        case (a, b) =>
          metricsMsg.append(Seq(a, b.toString))
      }
    } else {
      // Without a summary, the coefficients table has only name and estimate columns.
      paramNames.zip(paramVals).foreach {
        case (a, b) =>
          weightsMsg.append(Seq(a, b.toString))
      }
    }

    /*
    Get the categories of the new columns created in the rFormula Model for the categorical columns, the last
     category is the base label added by the rFormula Model
     */
    val inFile = outFile + "/pipelineModel"
    // Must run before the delete below, which removes the whole saved directory recursively.
    val pipelineModel = PipelineModel.read.load(inFile)
    assert(pipelineModel != null, stringRModelReadError)
    // The stages are now in memory, so the saved model is removed.
    new Path(outFile).getFileSystem(alpineSparkEnvironment.sparkSession.sparkContext.hadoopConfiguration)
      .delete(new Path(outFile), true)
    // `filter` keeps the stage order, which the split below depends on.
    val stringIndexers = pipelineModel.stages.filter(_.isInstanceOf[StringIndexerModel])

    val (independentFeaturesLabels, depLabels) = if (mlModel.getFamily == "binomial")
      // With three indexers, the first two hold predictor categories and the last holds the
      // label's. For other families, every indexer belongs to a predictor and depLabels is null.
      stringIndexers.map(e => e.asInstanceOf[StringIndexerModel].labels).splitAt(stringIndexers.length - 1)
    else (stringIndexers.map(e => e.asInstanceOf[StringIndexerModel].labels), null)

    // Label index 1 is the class whose probability the binomial model predicts, so this needs at
    // least two label values.
    val stringLabel = if (depLabels != null) stringBinomialModelProb + " " +
      mlModel.getLabelCol + " = " + depLabels(0)(1) else ""

    val summaryMsg = HtmlTabulator.format(messageList) + "<br><b>Output</b><br>" +
      s"$stringOriginalN: $originalN <br> $stringActualN: $actualN <br> $stringLabel <br>"

    // The summary table is included only when Spark produced a summary; otherwise only
    // coefficients are reported.
    val addendum = if (mlModel.hasSummary) Map(stringSummaryID -> summaryMsg,
      stringCoefficientsAddendumID -> weightsMsg,
      stringGOFID -> metricsMsg)
    else Map(stringCoefficientsAddendumID -> weightsMsg)

    val encodedFeaturesBuffer = new ListBuffer[OneHotEncodedFeature]
    // The last category of each predictor is the base level that RFormula drops, so ["a","b","c"]
    // encodes a and b with base c. Entries pair by position with categoricalPredDefs.
    for (independentVarCategories <- independentFeaturesLabels) {
      encodedFeaturesBuffer.append(
        OneHotEncodedFeature(
          independentVarCategories.dropRight(1),
          Some(independentVarCategories.last)
        ))
    }
    val encodedFeatures = encodedFeaturesBuffer.result()

    val unitModel = new UnitModel(continuousPredDefs)
    val oneHotEncodingModel = new OneHotEncodingModel(encodedFeatures, categoricalPredDefs)
    // Output features are continuous columns followed by one-hot columns, matching the formula
    // order, so the coefficients at 201 align by position.
    val preProcessing = CombinerModel.make(Seq(unitModel, oneHotEncodingModel))

    // Coefficients exclude the intercept, which is passed separately, and the link name tells the
    // row model how to map the linear predictor to a prediction.
    val rowModel = GLZRegressionModel.make(
      mlModel.coefficients.toArray.toSeq,
      preProcessing.outputFeatures,
      mlModel.intercept,
      depColumnDef,
      stringIdentifier,
      mlModel.getLink
    )

    val pipelineModelForScoring = new PipelineRegressionModel(
      Seq(preProcessing),
      rowModel,
      stringIdentifier
    )

    // The addendum maps report IDs to the HTML summary and table rows built above.
    new RegressionModelWrapper(pipelineModelForScoring, addendum)
  }
}
