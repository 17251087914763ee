// Stand-in for the host platform's operator SDK: a model that passes its features through unchanged.
package com.vellavio.model.pack

import com.vellavio.model.RowModel
import com.vellavio.plugin.core.io.ColumnDef
import com.vellavio.transformer.Transformer

class UnitModel(features: Seq[ColumnDef]) extends RowModel {
  def inputFeatures: Seq[ColumnDef] = features

  def outputFeatures: Seq[ColumnDef] = features

  def transformer: Transformer = row => row
}
