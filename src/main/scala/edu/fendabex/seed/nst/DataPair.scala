package edu.fendabex.seed.nst

/**
 * One named statistic; x is printed with toString, so null would throw.
 */
case class DataPair(val name: String, val x: Any)
