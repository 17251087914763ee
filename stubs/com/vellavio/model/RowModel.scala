// Stand-in for the host platform's operator SDK: the models that score rows.
package com.vellavio.model

import com.vellavio.plugin.core.io.ColumnDef
import com.vellavio.transformer.{RegressionTransformer, Transformer}

/** A preprocessing model, from a row of its input features to a row of its output features. */
trait RowModel {
  def inputFeatures: Seq[ColumnDef]

  def outputFeatures: Seq[ColumnDef]

  def transformer: Transformer
}

trait RegressionRowModel {
  def identifier: String

  def inputFeatures: Seq[ColumnDef]

  def dependentFeature: ColumnDef

  def transformer: RegressionTransformer

  /** A model that predicts the same, needing fewer features where it can. */
  def streamline(requiredOutputFeatureNames: Seq[String]): RegressionRowModel
}
