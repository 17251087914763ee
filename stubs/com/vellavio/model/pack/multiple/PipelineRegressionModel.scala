// Stand-in for the host platform's operator SDK: preprocessing models followed by a regression model.
package com.vellavio.model.pack.multiple

import com.vellavio.model.{RegressionRowModel, RowModel}
import com.vellavio.plugin.core.io.ColumnDef
import com.vellavio.transformer.RegressionTransformer

/** A row goes through the preprocessors in turn; the final model takes its input features by name from their output. */
case class PipelineRegressionModel(preProcessors: Seq[RowModel], finalModel: RegressionRowModel, identifier: String)
  extends RegressionRowModel {
  def inputFeatures: Seq[ColumnDef] = preProcessors.head.inputFeatures

  def dependentFeature: ColumnDef = finalModel.dependentFeature

  /** Where the final model's input features stand in the preprocessors' output, found once by name. */
  private val finalPositions = {
    val names = preProcessors.last.outputFeatures.map(_.columnName)
    finalModel.inputFeatures.map(f => names.indexOf(f.columnName))
  }

  def transformer: RegressionTransformer = {
    val (preTransformers, finalTransformer) = (preProcessors.map(_.transformer), finalModel.transformer)
    row => finalTransformer.predict(finalPositions.map(preTransformers.foldLeft(row)((r, t) => t(r))))
  }

  def streamline(requiredOutputFeatureNames: Seq[String]): RegressionRowModel =
    copy(finalModel = finalModel.streamline(requiredOutputFeatureNames))
}
