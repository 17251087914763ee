/*
 * Defines the settings dialog of the generalized linear model operator and checks the chosen
 * settings at design time. onPlacement registers the family, link, dependent and independent
 * columns, iteration, tolerance and regularization fields, and the standard Spark options. Each
 * field is keyed by a constant from GLZUtils, and getOperatorStatus reads the family and link
 * values back through those same keys. A family and link pair that isn't allowed makes the
 * operator invalid and shows an explanatory message.
 */
package com.vellavio.GeneralizedLinearModels

import com.vellavio.plugin.OperatorDesignContext
import com.vellavio.plugin.core.dialog.ColumnFilter
import com.vellavio.plugin.core.io.HdfsTabularDataset
import com.vellavio.plugin.core.utils.SparkParameterUtils
import com.vellavio.plugin.core.{OperatorGUINode, OperatorStatus}
import com.vellavio.plugin.model.RegressionModelWrapper

/**
 * Takes a tabular dataset as input and produces a regression model wrapper.
 */
class GeneralizedLinearModelsGUINode extends OperatorGUINode[HdfsTabularDataset, RegressionModelWrapper]{

  /**
   * Fields appear in the dialog in the order they are added here, and the key passed to each call
   * is the one later code must use to read its value.
   */
  override def onPlacement(operatorDialog: com.vellavio.plugin.core.dialog.OperatorDialog,
                           operatorDataSourceManager: com.vellavio.plugin.core.datasource.OperatorDataSourceManager,
                           operatorSchemaManager: com.vellavio.plugin.core.io.OperatorSchemaManager): Unit = {

    /**
      * Family of distribution to run modeling over
      */
    operatorDialog.addDropdownBox(
      GLZUtils.stringModelFamily,
      "Family",
      Seq("gaussian", "binomial", "poisson", "gamma"),
      "gaussian")

    /**
      * Link to be used
      */
    operatorDialog.addStringBox(
      GLZUtils.stringLinkFunction,
      "Link",
      "log",
      "cloglog|identity|inverse|log|logit|probit|sqrt",
      true
    )

    /**
      * Dependent column for regression to be run on
      */
    operatorDialog.addTabularDatasetColumnDropdownBox(
      GLZUtils.stringDependentColumn,
      GLZUtils.stringDispDepColumn,
      ColumnFilter.NumericOnly(),
      "main",
      true)

    /**
      * Columns to use as predictors in regression
      */
    operatorDialog.addTabularDatasetColumnCheckboxes(
      GLZUtils.stringIndependentColumns,
      GLZUtils.stringDispIndepColumns,
      ColumnFilter.All(),
      "main",
      true)

    /**
      * Max number of iterations
      */
    operatorDialog.addIntegerBox(
      GLZUtils.stringMaxIterations,
      GLZUtils.stringDispMaxIterations,
      1,
      1000000,
      100
    )

    /**
      * Convergence threshold
      */
    operatorDialog.addIntegerBox(
      GLZUtils.stringConvergenceTolerance,
      GLZUtils.stringDispTolerence,
      4,
      10,
      4
    )

    /**
      * Regularization Parameter
      */
    operatorDialog.addDoubleBox(
      GLZUtils.stringRegularizationParameter,
      GLZUtils.stringDispRegParam,
      0,
      1000,
      true,
      true,
      0.0
    )

    /**
      * Add spark parameter options
      */
    SparkParameterUtils.addStandardSparkOptions(operatorDialog, List(SparkParameterUtils.makeStorageLevelParam("NONE")))
  }

  /**
    * Contains error handling for incorrect family/link combinations
    * @param context the OperatorDesignContext to enable the function to make decisions/alert the user based on
    *                the Operator's context
    */
  override def getOperatorStatus(context: OperatorDesignContext): OperatorStatus = {
    // With no connected input the operator is reported invalid, with no message, before any
    // parameter is read.
    if (context.inputSchemas.isEmpty) return OperatorStatus(false)
    // Each branch yields null when the link is allowed, or an error string otherwise; for example,
    // binomial with "log" yields the binomial link error.
    val linkFunctionAllowed = context.parameters.getStringValue(GLZUtils.stringModelFamily) match {
      case "gaussian" => {
        if (GLZUtils.gaussianLinks.contains(context.parameters.getStringValue(GLZUtils.stringLinkFunction))) {
          null
        } else GLZUtils.stringGaussianLinkError

      }
      case "binomial" => {
        if (GLZUtils.binomialLinks.contains(context.parameters.getStringValue(GLZUtils.stringLinkFunction))) {
          null
        } else GLZUtils.stringBinomialLinkError
      }
      case "poisson" => {
        if (GLZUtils.poissonLinks.contains(context.parameters.getStringValue(GLZUtils.stringLinkFunction))) {
          null
        } else GLZUtils.stringPoissonLinkError
      }
      case "gamma" => {
        // Gamma is checked against the gaussian list and message, so it accepts log, inverse and
        // identity.
        if (GLZUtils.gaussianLinks.contains(context.parameters.getStringValue(GLZUtils.stringLinkFunction))) {
          null
        } else GLZUtils.stringGaussianLinkError
      }
      // Any family outside the four dropdown values gives the generic combination error.
      case _ => GLZUtils.stringLinkError
    }

    linkFunctionAllowed match {
      // A typed pattern never matches null, so a null result falls through to the valid case, and
      // only an error string makes the operator invalid.
      case s : String => OperatorStatus(false, s)
      case _ => OperatorStatus(true)
    }
  }
}
