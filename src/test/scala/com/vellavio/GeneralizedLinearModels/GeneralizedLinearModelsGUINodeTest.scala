/*
 * Tests the operator's design-time side the way a host drives it: the operator places its boxes in
 * a fresh dialog, the test sets values through that dialog, and the operator's status is asked for
 * with the resulting parameters. One test pins down the boxes and their defaults. The other covers
 * the accepted and refused link for each family, plus a missing input and an unknown family.
 */
package com.vellavio.GeneralizedLinearModels

import com.vellavio.plugin.OperatorDesignContext
import com.vellavio.plugin.core.datasource.OperatorDataSourceManager
import com.vellavio.plugin.core.dialog.OperatorDialog
import com.vellavio.plugin.core.io.{ColumnDef, ColumnType, OperatorSchemaManager, TabularSchema}
import com.vellavio.plugin.core.{OperatorParameters, OperatorStatus}
import org.junit.Assert.assertEquals
import org.junit.Test

class GeneralizedLinearModelsGUINodeTest {
  /**
   * One numeric and one string column, which the column boxes can offer.
   */
  private val schema = TabularSchema(Seq(ColumnDef("y", ColumnType.Double), ColumnDef("group", ColumnType.String)))
  private val node = new GeneralizedLinearModelsGUINode

  /**
   * Each call places a new dialog, so values set in one check never carry into the next.
   */
  private def placedDialog(): OperatorDialog = {
    val dialog = new OperatorDialog(schema)
    node.onPlacement(dialog, new OperatorDataSourceManager, new OperatorSchemaManager)
    dialog
  }

  /** The status for a family and link that the user set through the placed dialog. */
  private def status(family: String, link: String): OperatorStatus = {
    val dialog = placedDialog()
    dialog.setValue(GLZUtils.stringModelFamily, family)
    dialog.setValue(GLZUtils.stringLinkFunction, link)
    node.getOperatorStatus(OperatorDesignContext(Map("input" -> schema), dialog.parameters))
  }

  @Test def onPlacementDeclaresTheBoxesWithTheirDefaults(): Unit = {
    // Seq equality checks the declaration order as well as the defaults. The column boxes have
    // None because they hold no value until the user sets one.
    assertEquals(Seq(GLZUtils.stringModelFamily -> "gaussian", GLZUtils.stringLinkFunction -> "log",
      GLZUtils.stringDependentColumn -> None, GLZUtils.stringIndependentColumns -> None,
      GLZUtils.stringMaxIterations -> 100, GLZUtils.stringConvergenceTolerance -> 4,
      GLZUtils.stringRegularizationParameter -> 0.0, "storageLevel" -> "NONE"),
      placedDialog().boxes.map(box => box.id -> box.default))
  }

  @Test def getOperatorStatusChecksTheFamilyAndLink(): Unit = {
    // With no input schema connected, the status is invalid with an empty message, even with valid
    // default settings.
    assertEquals(OperatorStatus(false), node.getOperatorStatus(OperatorDesignContext(Map(), placedDialog().parameters)))
    for ((family, accepted, refused, message) <- Seq(
      ("gaussian", "inverse", "logit", GLZUtils.stringGaussianLinkError),
      ("binomial", "probit", "log", GLZUtils.stringBinomialLinkError),
      ("poisson", "sqrt", "inverse", GLZUtils.stringPoissonLinkError),
      ("gamma", "identity", "cloglog", GLZUtils.stringGaussianLinkError))) {
      // The family name is used as the assertion message, so a failure shows which case broke.
      assertEquals(family, OperatorStatus(true), status(family, accepted))
      // Gamma is refused with the same message as gaussian.
      assertEquals(family, OperatorStatus(false, message), status(family, refused))
    }
    // These parameters are built directly rather than set through the dialog.
    val unknownFamily = new OperatorParameters(Map(GLZUtils.stringModelFamily -> "tweedie", GLZUtils.stringLinkFunction -> "log"))
    assertEquals(OperatorStatus(false, GLZUtils.stringLinkError),
      node.getOperatorStatus(OperatorDesignContext(Map("input" -> schema), unknownFamily)))
  }
}
