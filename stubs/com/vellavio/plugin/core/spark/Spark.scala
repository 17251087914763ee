// Stand-in for the host platform's operator SDK: how the host runs an operator's job on Spark.
package com.vellavio.plugin.core.spark

import com.vellavio.plugin.core.io.{ColumnType, HdfsTabularDataset}
import com.vellavio.plugin.core.visualization.VisualModel
import com.vellavio.plugin.core.{OperatorListener, OperatorParameters}
import org.apache.spark.sql.types.{DoubleType, StringType, StructField, StructType}
import org.apache.spark.sql.{DataFrame, SparkSession}

import scala.reflect.{ClassTag, classTag}

/** What the host hands the runtime. */
case class SparkExecutionContext(sparkSession: SparkSession)

class SparkRuntimeUtils(sparkSession: SparkSession) {
  /** The dataset's file, with its schema's column names and types. */
  def getDataFrame(dataset: HdfsTabularDataset): DataFrame = {
    val schema = StructType(dataset.tabularSchema.getDefinedColumns.map(c =>
      StructField(c.columnName, if (c.columnType == ColumnType.Double) DoubleType else StringType)))
    sparkSession.read.option("header", "true").schema(schema).csv(dataset.path)
  }
}

case class AlpineSparkEnvironment(sparkSession: SparkSession) {
  def getSparkUtils: SparkRuntimeUtils = new SparkRuntimeUtils(sparkSession)
}

abstract class SparkIOTypedPluginJob[I, O] {
  def onExecution(alpineSparkEnvironment: AlpineSparkEnvironment,
                  input: I,
                  operatorParameters: OperatorParameters,
                  listener: OperatorListener): O
}

abstract class SparkRuntimeWithIOTypedJob[J <: SparkIOTypedPluginJob[I, O] : ClassTag, I, O] {
  def createVisualResults(context: SparkExecutionContext,
                          input: I,
                          output: O,
                          params: OperatorParameters,
                          listener: OperatorListener): VisualModel

  /** What the host calls: creates the job class J and runs it on the context's SparkSession. */
  def onExecution(context: SparkExecutionContext, input: I, params: OperatorParameters, listener: OperatorListener): O =
    classTag[J].runtimeClass.getDeclaredConstructor().newInstance().asInstanceOf[J]
      .onExecution(AlpineSparkEnvironment(context.sparkSession), input, params, listener)
}
