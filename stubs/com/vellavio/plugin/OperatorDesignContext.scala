// Stand-in for the host platform's operator SDK: what the host knows of an operator while it is
// being set up.
package com.vellavio.plugin

import com.vellavio.plugin.core.OperatorParameters
import com.vellavio.plugin.core.io.TabularSchema

/** inputSchemas holds the connected inputs' schemas by name, and is empty when none is connected. */
case class OperatorDesignContext(inputSchemas: Map[String, TabularSchema], parameters: OperatorParameters)
