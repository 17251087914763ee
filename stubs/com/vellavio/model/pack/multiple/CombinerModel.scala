// Stand-in for the host platform's operator SDK: models run side by side on one row.
package com.vellavio.model.pack.multiple

import com.vellavio.model.RowModel
import com.vellavio.plugin.core.io.ColumnDef
import com.vellavio.transformer.Transformer

/** Each model takes its own features by name from the row; their outputs are joined in order. */
class CombinerModel(models: Seq[RowModel]) extends RowModel {
  val inputFeatures: Seq[ColumnDef] = models.flatMap(_.inputFeatures).distinct

  val outputFeatures: Seq[ColumnDef] = models.flatMap(_.outputFeatures)

  /** Where each model's input features stand in the row, found once by name. */
  private val positions = models.map(_.inputFeatures.map(feature =>
    inputFeatures.map(_.columnName).indexOf(feature.columnName)))

  def transformer: Transformer = {
    val transformers = models.map(_.transformer)
    row => transformers.zip(positions).flatMap { case (t, at) => t(at.map(row)) }
  }
}

object CombinerModel {
  def make(models: Seq[RowModel]): CombinerModel = new CombinerModel(models)
}
