/*
 * Builds the result display for a trained generalized linear model from entries the training job
 * stored in the model wrapper's addendum. The summary text becomes an HTML view. Then either a
 * two-column estimates table, or a goodness-of-fit table plus a five-column estimates table, is
 * added to one composite model. The layout depends only on whether the converted goodness-of-fit
 * list is empty.
 */
package com.vellavio.GeneralizedLinearModels

import java.util

import com.vellavio.plugin.core.spark.SparkRuntimeWithIOTypedJob
import com.vellavio.plugin.core.utils.AddendumWriter
import com.vellavio.plugin.core.visualization.{CompositeVisualModel, HtmlVisualModel, TabularVisualModel, VisualModel}
import com.vellavio.plugin.core._
import com.vellavio.plugin.core.io._
import com.vellavio.plugin.core.spark.SparkExecutionContext
import com.vellavio.plugin.model.RegressionModelWrapper

class GeneralizedLinearModelsRuntime extends SparkRuntimeWithIOTypedJob[GeneralizedLinearModelsTrainingJob, HdfsTabularDataset, RegressionModelWrapper] {

  override def createVisualResults(context: SparkExecutionContext,
                                   input: HdfsTabularDataset,
                                   output: RegressionModelWrapper,
                                   params: OperatorParameters,
                                   listener: OperatorListener): VisualModel = {

    // A missing summary shows the not-found text instead of failing.
    val summary = output.addendum.getOrElse(GLZUtils.stringSummaryID, GLZUtils.stringAddendumNotFound)
      .toString
    // Unlike the summary, the coefficient and goodness-of-fit entries are read without a default,
    // so a model missing either key fails here instead of rendering.
    val weightsInfo = GLZUtils.addendumListInfoToScala(
      output.addendum(GLZUtils.stringCoefficientsAddendumID)
      .asInstanceOf[util.ArrayList[util.ArrayList[String]]])
    // Both lists must be stored as Java lists of string lists. Any other stored type fails this
    // cast at runtime.
    val trainingMetrics = GLZUtils.addendumListInfoToScala(
      output.addendum(GLZUtils.stringGOFID)
        .asInstanceOf[util.ArrayList[util.ArrayList[String]]])

    val composite = new CompositeVisualModel

    val summaryModel = HtmlVisualModel(summary)
    composite.addVisualModel(AddendumWriter.SUMMARY_DISPLAY_NAME, summaryModel)

    //If trainingMetrics is not available, do not print it.
    if (trainingMetrics.isEmpty) {
      // With no metrics, each coefficient row is expected to hold only a parameter name and an
      // estimate, so only two columns are declared.
      val weightsTableModel = TabularVisualModel(weightsInfo,
        Seq(ColumnDef(GLZUtils.stringParameter, ColumnType.String),
          ColumnDef(GLZUtils.stringEstimate, ColumnType.Double)))
      composite.addVisualModel(GLZUtils.stringParameterEstimates, weightsTableModel)
    } else {
      val trainingTableModel = TabularVisualModel(trainingMetrics,
        Seq(ColumnDef(GLZUtils.stringStatistic, ColumnType.String),
          ColumnDef(GLZUtils.stringValue, ColumnType.Double)))
      composite.addVisualModel(GLZUtils.stringGOF, trainingTableModel)
      // Each row must supply five values in this order: name, estimate, standard error, t value, p
      // value.
      val weightsTableModel = TabularVisualModel(weightsInfo,
        Seq(ColumnDef(GLZUtils.stringParameter, ColumnType.String),
          ColumnDef(GLZUtils.stringEstimate, ColumnType.Double),
          ColumnDef(GLZUtils.stringStandardError, ColumnType.Double),
          ColumnDef(GLZUtils.stringTValue, ColumnType.Double),
          ColumnDef(GLZUtils.stringPValue, ColumnType.Double)))
      // Registered after the summary and the goodness-of-fit table under the same estimates title
      // as the two-column branch.
      composite.addVisualModel(GLZUtils.stringParameterEstimates, weightsTableModel)
    }
    composite
  }
}
