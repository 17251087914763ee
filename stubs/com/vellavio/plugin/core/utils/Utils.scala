// Stand-in for the host platform's operator SDK: helpers that operators call.
package com.vellavio.plugin.core.utils

import com.vellavio.plugin.core.dialog.OperatorDialog

/** A Spark setting that the dialog offers as a dropdown. */
case class SparkParameter(id: String, label: String, choices: Seq[String], default: String)

object SparkParameterUtils {
  private val storageLevels = Seq("NONE", "DISK_ONLY", "DISK_ONLY_2", "DISK_ONLY_3", "MEMORY_ONLY", "MEMORY_ONLY_2",
    "MEMORY_ONLY_SER", "MEMORY_ONLY_SER_2", "MEMORY_AND_DISK", "MEMORY_AND_DISK_2", "MEMORY_AND_DISK_SER",
    "MEMORY_AND_DISK_SER_2", "OFF_HEAP")

  def makeStorageLevelParam(default: String): SparkParameter =
    SparkParameter("storageLevel", "Storage Level", storageLevels, default)

  def addStandardSparkOptions(operatorDialog: OperatorDialog, params: List[SparkParameter]): Unit =
    params.foreach(p => operatorDialog.addDropdownBox(p.id, p.label, p.choices, p.default))
}

object HtmlTabulator {
  /** An HTML table, a row per list, a cell per string. */
  def format(rows: Seq[Seq[String]]): String =
    rows.map(_.map(cell => s"<td>$cell</td>").mkString("<tr>", "", "</tr>")).mkString("<table>", "", "</table>")
}

object AddendumWriter {
  val SUMMARY_DISPLAY_NAME = "Summary"
}
