// Stand-in for the host platform's operator SDK: the results that the host shows.
package com.vellavio.plugin.core.visualization

import com.vellavio.plugin.core.io.ColumnDef

import scala.collection.mutable

trait VisualModel

/** Its named parts, in order. */
class CompositeVisualModel extends VisualModel {
  val visualModels = mutable.ListBuffer[(String, VisualModel)]()

  def addVisualModel(name: String, model: VisualModel): Unit = visualModels += name -> model
}

case class HtmlVisualModel(html: String) extends VisualModel

case class TabularVisualModel(rows: Seq[Seq[String]], columnDefs: Seq[ColumnDef]) extends VisualModel
