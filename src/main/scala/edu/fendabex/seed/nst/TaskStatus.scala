/*
 * Task lifecycle states; Task starts Pending, becomes Active on start and Complete on end.
 */
package edu.fendabex.seed.nst

object TaskStatus extends Enumeration {
  type Status = Value
  val Complete         = Value("Complete")
  val Active           = Value("Active")
  val AwaitingResource = Value("AwaitingResource")
  val Pending          = Value("Pending")
}
