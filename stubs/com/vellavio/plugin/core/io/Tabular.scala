// Stand-in for the host platform's operator SDK: tabular datasets and their schemas.
package com.vellavio.plugin.core.io

object ColumnType extends Enumeration {
  val String, Double = Value
}

case class ColumnDef(columnName: String, columnType: ColumnType.Value)

case class TabularSchema(columnDefs: Seq[ColumnDef]) {
  def getDefinedColumns: Seq[ColumnDef] = columnDefs
}

/** path names a comma-delimited file with a header row. */
case class HdfsTabularDataset(path: String, tabularSchema: TabularSchema)

/** Handed to onPlacement; no member is called. */
class OperatorSchemaManager
