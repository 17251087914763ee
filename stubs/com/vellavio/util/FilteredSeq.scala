// Stand-in for the host platform's operator SDK: a view of some elements of a Seq.
package com.vellavio.util

/** The elements at positions, in order. */
class FilteredSeq[A](elements: Seq[A], positions: Seq[Int]) extends Seq[A] {
  def apply(i: Int): A = elements(positions(i))

  def length: Int = positions.length

  def iterator: Iterator[A] = positions.iterator.map(elements)
}
