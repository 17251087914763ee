// Stand-in for the host platform's operator SDK: a trained regression model and its addendum.
package com.vellavio.plugin.model

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.scala.DefaultScalaModule
import com.vellavio.model.RegressionRowModel

/** The host keeps an output's addendum as JSON between the Spark job and the runtime, so the wrapper keeps it as
  * read back from JSON: strings stay strings, tables become java.util.ArrayList of java.util.ArrayList. */
class RegressionModelWrapper(val model: RegressionRowModel, addendumToKeep: Map[String, AnyRef]) {
  val addendum: Map[String, AnyRef] = addendumToKeep.map { case (key, value) =>
    key -> RegressionModelWrapper.reader.readValue(RegressionModelWrapper.writer.writeValueAsString(value), classOf[AnyRef])
  }
}

object RegressionModelWrapper {
  private val writer = new ObjectMapper().registerModule(DefaultScalaModule)
  private val reader = new ObjectMapper()
}
