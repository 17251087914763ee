// Stand-in for the host platform's operator SDK: one-hot encoding of categorical features.
package com.vellavio.model.pack.preprocess

import com.vellavio.model.RowModel
import com.vellavio.plugin.core.io.{ColumnDef, ColumnType}
import com.vellavio.transformer.Transformer

/** Each hot value gets a column; the base value, having none, gives all zeros. */
case class OneHotEncodedFeature(hotValues: Seq[String], baseValue: Option[String])

/** encodedFeatures line up with inputFeatures; each hot value becomes a Double column feature_value. */
class OneHotEncodingModel(encodedFeatures: Seq[OneHotEncodedFeature], val inputFeatures: Seq[ColumnDef]) extends RowModel {
  def outputFeatures: Seq[ColumnDef] = inputFeatures.zip(encodedFeatures).flatMap { case (feature, encoded) =>
    encoded.hotValues.map(value => ColumnDef(feature.columnName + "_" + value, ColumnType.Double))
  }

  def transformer: Transformer = row => row.zip(encodedFeatures).flatMap { case (value, encoded) =>
    encoded.hotValues.map(hot => if (hot == value) 1.0 else 0.0)
  }
}
