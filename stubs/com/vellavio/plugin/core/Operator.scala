// Stand-in for the host platform's operator SDK: what an operator declares to the host, and the
// values the host hands back to it.
package com.vellavio.plugin.core

import com.vellavio.plugin.OperatorDesignContext
import com.vellavio.plugin.core.datasource.OperatorDataSourceManager
import com.vellavio.plugin.core.dialog.OperatorDialog
import com.vellavio.plugin.core.io.OperatorSchemaManager

case class OperatorMetadata(name: String,
                            category: String,
                            author: Option[String],
                            version: Int,
                            helpURL: Option[String],
                            iconName: Option[String],
                            shortDescription: Option[String])

object OperatorCategories {
  val MODEL = "Model"
}

abstract class OperatorSignature[G, R] {
  def getMetadata: OperatorMetadata
}

case class OperatorStatus(isValid: Boolean, message: String = "")

abstract class OperatorGUINode[I, O] {
  def onPlacement(operatorDialog: OperatorDialog,
                  operatorDataSourceManager: OperatorDataSourceManager,
                  operatorSchemaManager: OperatorSchemaManager): Unit

  def getOperatorStatus(context: OperatorDesignContext): OperatorStatus
}

/** The values the host took from the dialog, by box id. */
class OperatorParameters(values: Map[String, Any]) {
  def getStringValue(id: String): String = values(id).toString

  def getIntValue(id: String): Int = values(id).asInstanceOf[Int]

  /** Reads a double box or an integer box. */
  def getDoubleValue(id: String): Double = values(id).asInstanceOf[Number].doubleValue

  def getTabularDatasetSelectedColumnName(id: String): String = values(id).toString

  def getTabularDatasetSelectedColumnNames(id: String): Seq[String] = values(id).asInstanceOf[Seq[String]]
}

/** Handed through to the operator; it calls no member. */
class OperatorListener
