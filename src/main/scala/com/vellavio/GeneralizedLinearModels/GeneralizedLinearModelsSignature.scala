/*
 * Describes a generalized linear regression operator by binding its GUI node and runtime classes
 * as type parameters and supplying its metadata.
 */
package com.vellavio.GeneralizedLinearModels

import com.vellavio.plugin.core._

class GeneralizedLinearModelsSignature extends OperatorSignature[GeneralizedLinearModelsGUINode, GeneralizedLinearModelsRuntime] {

  def getMetadata: OperatorMetadata = {

    // Each call builds a new metadata object that files the operator under the model category at
    // version 1, with no help link or icon.
    new OperatorMetadata(
      name = "Generalized Linear Regression Models",
      category = OperatorCategories.MODEL,
      author = Some("Example Data Science"),
      version = 1,
      helpURL = None,
      iconName = None,
      shortDescription = Some("Run a generalized linear regression model on the given dependent variable and a set of predictor variables (a combination of numeric and categorical)."
        +"User is required to specify the distribution (binomial, gamma, gaussian, poisson) and a link function along with fitting parameters. The expected outputs are regression coefficients and goodness of fit statistics.")
    )
  }
}
