/*
 * Reads one excursion's output CSV, keeps its first line as the header, and prefixes each later
 * line with the excursion id and its values, comma-joined. The companion builds an excursion from
 * an XML element's id attribute and its Value children.
 */
package edu.fendabex.seed.nst.pp

import scala.xml._
import java.io.File
import scala.io.Source
import scala.collection.mutable.ListBuffer

class Excursion(val id:Int, val values: List[Int]) {
  val result = new ListBuffer[String]
  var header:String = ""

  def processOutput(filestub:String, 
      suffix:String, 
      outputDir:File): ListBuffer[String] = {
    val filename = new File(outputDir, filestub + id.toString + suffix)
    val source = Source.fromFile(filename)
    val lines = try { source.getLines.toList } finally { source.close }
    val data = new ListBuffer[String]
    result.clear
    // An empty file makes lines(0) throw.
    header = lines(0)
    lines.drop(1).foreach(line => {
      data += id.toString
      values.foreach(value => {
        data += value.toString})
      data += line.stripLineEnd
      // With id 3, values List(1, 2) and line "a,b", this adds "3,1,2,a,b".
      result += data.mkString(delimiter)
      data.clear
    })
    result
  }
  
  val delimiter = ","
  
}

object Excursion {
  def excursionFromXML(node: Node): Excursion = {
    val id:Int = (node \ "@id").text.toInt
    val values = for (value <- (node \ "Value")) yield value.text.toInt
    new Excursion(id, values.toList)
  }
}
