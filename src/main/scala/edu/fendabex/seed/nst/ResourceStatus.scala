package edu.fendabex.seed.nst

object ResourceStatus extends Enumeration {
  /**
   * The strings passed to Value are what toString returns.
   */
  type Status = Value
  val Busy = Value("Busy")
  val Available = Value("Available")
} //end ResourceStatus
