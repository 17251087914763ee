// Stand-in for the host platform's operator SDK: helpers for transformers.
package com.vellavio.model.pack.util

object TransformerUtil {
  /** The values as a plain, strict Seq[Double]. */
  def toJavaDoubleSeq(values: Seq[Double]): Seq[Double] = values.toVector
}
