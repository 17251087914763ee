/*
 * Holds the shared constants of the GLZ operator: parameter keys that tie dialog fields to the
 * values read back later, the accepted link names for each distribution family, display labels for
 * summary output, and error messages. It also has one helper that turns nested Java string lists
 * into Scala sequences.
 */
package com.vellavio.GeneralizedLinearModels

/**
  * The GLZUtils object contains constant strings used throughout the GLZ operators.
  */
object GLZUtils {

  /**
    * String identifier for the operator
    */
  val stringIdentifier = "GLZ"

  /**
    * String object names used as keys for parameter values
    */
  val stringDependentColumn = "dependentColumn"
  val stringIndependentColumns = "independentColumns"
  val stringLabelColumn = "label"
  val stringFeatureVector = "features"
  /**
   * The value stored under this key is matched in getOperatorStatus to choose which link list the
   * chosen link must belong to.
   */
  val stringModelFamily = "distributionType"
  val stringLinkFunction = "linkFunction"
  val stringMaxIterations = "maxIterations"
  val stringRegularizationParameter = "regularizationParameter"
  val stringConvergenceTolerance = "convergenceTolerance"

  /**
    * link functions allowed by each model family
    */
  val gaussianLinks = Seq("log", "inverse", "identity")
  /**
   * The binomial and poisson lists are tested with contains in getOperatorStatus, so an entry must
   * match the link text exactly, with the same case and no spaces.
   */
  val binomialLinks = Seq("logit", "probit", "cloglog")
  val poissonLinks = Seq("log", "sqrt", "identity")
  val gammaLinks = Seq("log", "inverse", "identity")

  /**
    * String object names used for addendum
    */
  val stringSummaryID = "summaryID"
  val stringCoefficientsAddendumID = "coefficientsID"
  val stringGOFID = "gofID"
  val stringParameter = "Parameter"
  val stringEstimate = "Estimate"
  val stringStandardError = "Standard Error"
  val stringTValue = "t"
  val stringPValue = "p"
  val stringStatistic = "Statistic"
  val stringValue = "Value"
  val stringDispersion = "Dispersion"
  val stringNullDeviance = "Null Deviance"
  val stringResidualdfNullDeviance = "Residual df Null Deviance"
  val stringDeviance = "Deviance"
  val stringResidualdfDeviance = "Residual df Deviance"
  val stringAIC = "AIC"
  val stringDispDepColumn = "Dependent Column"
  val stringDispIndepColumns = "Independent Columns"
  val stringDispMaxIterations = "Max. Iterations"
  val stringDispTolerence = "Convergence Tolerance"
  val stringDispRegParam = "Regularization Parameter"
  val stringParameterEstimates = "Parameter Estimates"
  val stringGOF = "Goodness of Fit"
  val stringIntercept = "Intercept"
  val stringParamSelected = "Parameters Selected"
  val stringDistFamily = "Distribution Family"
  val stringLinkFn = "Link Function"
  val stringMaxItr = "Maximum Number of Iterations"
  val stringRidgeParam = "Ridge Parameter"
  /**
   * The text ends with a space, so anything appended follows it directly.
   */
  val stringBinomialModelProb = "Modeled probability that "
  /**
   * Unlike its neighbours, this is a file system path, not display text.
   */
  val stringSparkLocalDirectory = "/tmp"

  /**
    * error Strings
    */
  val stringGaussianLinkError = "The link function should be one of {log, inverse, identity}."
  /**
   * The names appear in a different order from poissonLinks, but the set is the same.
   */
  val stringPoissonLinkError  = "The link function should be one of {log, identity, sqrt}."
  val stringBinomialLinkError = "The link function should be one of {logit, probit, cloglog}."
  val stringLinkError = "Unknown distribution/link combination"
  val stringUnableToSaveModel = "Unable to save model to disk from spark, the operator cannot be used for scoring"

  /**
    * R model strings
    */
  val stringAddendumNotFound = "Addendum not found"
  val stringRModelReadError = "Unable to read RFormulaModel from disk"

  /**
    * number of rows strings
    */
  val stringOriginalN = "Size of original data"
  val stringActualN = "Size of cleaned data"

  /**
    * Converts from java ArrayList[ArrayList[String]] to scala Seq[Seq[String]]
    */
  def addendumListInfoToScala(weightsInfo: java.util.ArrayList[java.util.ArrayList[String]]): Seq[Seq[String]] = {
    // Each outer element is cast back to ArrayList[String] and each inner item goes through
    // toString, so [[a, b], [c]] becomes Seq(Seq(a, b), Seq(c)); a null list or a null inner item
    // throws NullPointerException.
    weightsInfo.toArray.toSeq.map(x => x.asInstanceOf[java.util.ArrayList[String]].toArray.toSeq.map(_.toString))
  }

}
