// Stand-in for the host platform's operator SDK: the operator's dialog, which the host shows as a
// form and through which it sets the user's values.
package com.vellavio.plugin.core.dialog

import com.vellavio.plugin.core.OperatorParameters
import com.vellavio.plugin.core.io.{ColumnType, TabularSchema}

import scala.collection.mutable
import scala.util.Try

/** Which column types a column box admits. */
case class ColumnFilter(admits: ColumnType.Value => Boolean)

object ColumnFilter {
  def NumericOnly(): ColumnFilter = ColumnFilter(_ == ColumnType.Double)

  def All(): ColumnFilter = ColumnFilter(_ => true)
}

/** A box of the form; accept turns the text the user enters into the box's value, or None where it refuses it. */
case class DialogBox(id: String, label: String, default: Any, accept: String => Option[Any])

/** input is the connected dataset's schema, whose columns the column boxes offer. */
class OperatorDialog(input: TabularSchema) {
  val boxes = mutable.ListBuffer[DialogBox]()
  private val values = mutable.Map[String, Any]()

  private def add(id: String, label: String, default: Any, accept: String => Option[Any]): Unit = {
    boxes += DialogBox(id, label, default, accept)
    if (default != None) values(id) = default
  }

  private def columns(filter: ColumnFilter): Seq[String] =
    input.getDefinedColumns.filter(c => filter.admits(c.columnType)).map(_.columnName)

  def addDropdownBox(id: String, label: String, choices: Seq[String], default: String): Unit =
    add(id, label, default, Some(_).filter(choices.contains))

  def addStringBox(id: String, label: String, default: String, regex: String, required: Boolean): Unit =
    add(id, label, default, Some(_).filter(s => if (s.isEmpty) !required else s.matches(regex)))

  def addTabularDatasetColumnDropdownBox(id: String, label: String, filter: ColumnFilter,
                                         selectionGroupId: String, required: Boolean): Unit =
    add(id, label, None, Some(_).filter(columns(filter).contains))

  /** The user's columns come comma-separated. */
  def addTabularDatasetColumnCheckboxes(id: String, label: String, filter: ColumnFilter,
                                        selectionGroupId: String, required: Boolean): Unit =
    add(id, label, None, text => Some(text.split(",").map(_.trim).filter(_.nonEmpty).toList)
      .filter(names => (names.nonEmpty || !required) && names.forall(columns(filter).contains)))

  def addIntegerBox(id: String, label: String, min: Int, max: Int, default: Int): Unit =
    add(id, label, default, text => Try(text.trim.toInt).toOption.filter(v => v >= min && v <= max))

  def addDoubleBox(id: String, label: String, min: Double, max: Double,
                   inclusiveMin: Boolean, inclusiveMax: Boolean, default: Double): Unit =
    add(id, label, default, text => Try(text.trim.toDouble).toOption.filter(v =>
      (if (inclusiveMin) v >= min else v > min) && (if (inclusiveMax) v <= max else v < max)))

  /** Sets a box to the text the user entered; a box refuses a value it does not accept. */
  def setValue(id: String, text: String): Unit = boxes.find(_.id == id).flatMap(_.accept(text)) match {
    case Some(value) => values(id) = value
    case None => throw new IllegalArgumentException(s"$id does not accept '$text'")
  }

  def parameters: OperatorParameters = new OperatorParameters(values.toMap)
}
