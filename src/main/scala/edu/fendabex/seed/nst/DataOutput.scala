/*
 * Pairs a CSV header line with its matching comma-joined values line.
 */
package edu.fendabex.seed.nst

class DataOutput(val header: String, val values: String)
