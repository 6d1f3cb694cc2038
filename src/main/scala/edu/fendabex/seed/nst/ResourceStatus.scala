package edu.fendabex.seed.nst

object ResourceStatus extends Enumeration {
  /**
   * Alias for Value despite its name. The strings passed to Value are what toString returns.
   */
  type taskType = Value
  val Busy = Value("Busy")
  val Available = Value("Available")
} //end ResourceStatus
