// The start. No host platform can be had, so this plays the host's part with the operator's real
// classes: it lists the operator, places its dialog, sets the id=value arguments through it, checks
// the settings, runs the operator on local Spark, shows its results and scores the file's rows.
package com.vellavio.example

import com.vellavio.GeneralizedLinearModels._
import com.vellavio.plugin.OperatorDesignContext
import com.vellavio.plugin.core.OperatorListener
import com.vellavio.plugin.core.datasource.OperatorDataSourceManager
import com.vellavio.plugin.core.dialog.OperatorDialog
import com.vellavio.plugin.core.io._
import com.vellavio.plugin.core.spark.SparkExecutionContext
import com.vellavio.plugin.core.visualization.{CompositeVisualModel, HtmlVisualModel, TabularVisualModel}
import org.apache.spark.sql.SparkSession

import scala.io.Source
import scala.util.Try

/** Arguments: a comma-delimited file with a header row, then id=value settings (checkbox columns comma-separated). */
object HostExample {
  def main(args: Array[String]): Unit = {
    println(new GeneralizedLinearModelsSignature().getMetadata)

    // Blank lines are dropped, and the split limit of -1 keeps trailing empty fields, so a row
    // ending in a comma still has one cell for every header column; each record needs at least as
    // many fields as the header.
    val source = Source.fromFile(args(0))
    val lines = try source.getLines().filter(_.nonEmpty).map(_.split(",", -1).toSeq).toList finally source.close()
    // An empty file leaves no lines, so lines.head throws here.
    val (header, records) = (lines.head, lines.tail)
    // A column is Double only when every record's cell is empty or parses as a number: cells "1",
    // "" and "2.5" give Double, while one "a" makes it String.
    val schema = TabularSchema(header.indices.map(i => ColumnDef(header(i),
      if (records.forall(r => r(i).isEmpty || Try(r(i).toDouble).isSuccess)) ColumnType.Double else ColumnType.String)))
    println("Columns: " + schema.getDefinedColumns.map(c => s"${c.columnName} (${c.columnType})").mkString(", "))

    val guiNode = new GeneralizedLinearModelsGUINode
    val dialog = new OperatorDialog(schema)
    guiNode.onPlacement(dialog, new OperatorDataSourceManager, new OperatorSchemaManager)
    println("Dialog:")
    dialog.boxes.foreach(box => println(s"  ${box.id} (${box.label}), default: ${box.default}"))
    // Each argument is split at its first "=" only, so a value may itself contain "="; an argument
    // with no "=" fails the pattern and is skipped.
    for (Array(id, value) <- args.tail.map(_.split("=", 2)))
      // The first refused value prints the dialog's message and ends the program with status 1.
      Try(dialog.setValue(id, value)).failed.foreach { e => println(e.getMessage); sys.exit(1) }

    val params = dialog.parameters
    // The check sees the file's schema under the input name "input".
    val status = guiNode.getOperatorStatus(OperatorDesignContext(Map("input" -> schema), params))
    if (!status.isValid) { println("Invalid settings: " + status.message); sys.exit(1) }

    val spark = SparkSession.builder.master("local[*]").config("spark.ui.enabled", "false").getOrCreate()
    spark.sparkContext.setLogLevel("ERROR")
    val context = SparkExecutionContext(spark)
    val input = HdfsTabularDataset(args(0), schema)
    val runtime = new GeneralizedLinearModelsRuntime
    val listener = new OperatorListener
    // The runtime builds its job class by reflection and runs it on the local session.
    val output = runtime.onExecution(context, input, params, listener)
    // Parts print in the order the runtime added them; a table prints its column names first, then
    // its rows, tab-separated.
    runtime.createVisualResults(context, input, output, params, listener).asInstanceOf[CompositeVisualModel]
      .visualModels.foreach {
        case (name, HtmlVisualModel(html)) => println(s"== $name\n$html")
        case (name, TabularVisualModel(rows, columnDefs)) =>
          println(s"== $name\n" + (columnDefs.map(_.columnName) +: rows).map(_.mkString("\t")).mkString("\n"))
      }

    val model = output.model
    val transformer = model.transformer
    println(s"== Predictions of ${model.dependentFeature.columnName}")
    for (record <- records) {
      // Cells are looked up by column name and lined up in the model's input order; an empty
      // numeric cell becomes NaN.
      val row = model.inputFeatures.map { feature =>
        val cell = record(header.indexOf(feature.columnName))
        if (feature.columnType == ColumnType.String) cell else if (cell.isEmpty) Double.NaN else cell.toDouble
      }
      println(record.mkString(",") + " -> " + transformer.predict(row))
    }
    spark.stop()
  }
}
