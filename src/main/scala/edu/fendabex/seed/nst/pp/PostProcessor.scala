/*
 * Command-line tool that loads a study XML file, builds an excursion from each Excursion element,
 * and for each of two file types merges every excursion's CSV into one combined CSV in the study
 * directory. The combined header is "Exc", the Variable names, then the last excursion's header
 * line.
 */
package edu.fendabex.seed.nst.pp

import scala.xml.XML
import scala.collection.mutable.ListBuffer
import java.io.File
import java.io.PrintWriter

object PostProcessor {

  val excursions = new ListBuffer[Excursion]
  val allOutput = new ListBuffer[String]
  /**
   * The key is the combined file's suffix; the value is the suffix of each per-excursion file
   * read.
   */
  val filetypes: Map[String, String] = Map(".sum.csv" -> ".xml.csv" , ".tasks.csv" -> ".xml.tasks")
  val header = new ListBuffer[String] 

  
  def main(args: Array[String]) = {
    if (checkUsage(args)) {
      println("Success!")
      postProcess(args(0), args(1))
    }
    else {
      println("Failed")
      println("Usage: 2 parameters are required")
    }
  }

  def checkUsage(args: Array[String]): Boolean = {
    args.length == 2
  }

  def writeOutput(d:ListBuffer[String], outfile: File) { 
	val writer = new PrintWriter(outfile)
	try { d.foreach(writer.println(_)) }
	finally { writer.close }
  }
  
  def postProcess(studyDir:String, studyFileName: String) { 
    println("studyDir: " + studyDir)
    println("studyFileName: " + studyFileName)
    
    val studyFile = new File(studyDir, studyFileName)
    val study = XML.loadFile(studyFile)
    header += "Exc" //Excursion
    val iteration = (study \\ "Iteration") 
    (iteration \ "Variable").foreach(variable => header += (variable \ "@name").text)
    val excursionsXML = (iteration \ "Excursion")
    val outputDir = new File(new File(studyDir), (iteration \\ "MOEDir").text)
    val filestub = (iteration \\ "ExcursionFileStub").text
    println("outputDir: " + outputDir.toString)
    excursionsXML.foreach(excursionXML => {
      val excursion = Excursion.excursionFromXML(excursionXML)
      excursions += excursion
      println("excursion: " + excursion.toString())
    })

    if (excursions.size != 0) {
      filetypes.keys.foreach(filesuffix =>  {
        var hdr = ""
		  excursions.foreach(exc => {
			  val results = exc.processOutput(filestub,filetypes(filesuffix), outputDir)
			  hdr= exc.header.stripLineEnd
			  results.foreach(line => allOutput += line )
			})
			// The file-type header is added only for this join and removed after, so the next type
			// starts from the shared prefix.
			header += hdr
			val s = header.mkString(",")
			s +=: allOutput
			header -= hdr
			writeOutput(allOutput, new File(studyDir, filestub+filesuffix))
			// Cleared so the next file type's output does not include these rows.
			allOutput.clear
		})
    }
    else {
      println("No excursions found in " + studyFileName)
    }
  }
}
