/*
 * Runs a discrete-event test scenario, repeated a given number of times. Each run reads tasks and
 * resources from an XML scenario file into name-keyed maps. It then links each task to its
 * predecessors and resources and schedules its start. The simulation is run, and statistics and
 * event logs are written per run. The schedule helpers wrap task start/end and test start/end as
 * events at a given simulated time.
 */
package edu.fendabex.seed.nst

import scala.collection.mutable.Map

object TestEvent extends Simulation {

  /**
   * Tasks keyed by name; the whole map is handed to each task's addPredecessors, so a task can
   * find other tasks by name.
   */
  val taskMap : Map[String, Task] = Map()
  val resourceMap : Map[String, Resource] = Map()
  /**
   * Stays -1.0 until startTest sets it; testEndTime is set in main after run returns.
   */
  var testStartTime = -1.0
  var testEndTime = -1.0
  var duration_variability = 0.0

	def main( args:Array[String] ) = {

		// args(0) is the scenario file and args(1) the repetition count; a missing or non-integer
		// argument throws before any run.
		val reps = args(1).toInt

		// do repetitions here so that we don't have to reload the intput files

    for(rep <- 1 to reps ) {
      initializeTest(args(0))
      runTest
      testEndTime = currentTime
      println("************generating statistics**************** ")
      // Output names carry the repetition number, so scenario "plan.xml" on repetition 2 gives
      // "plan.xml.2".
      DataOutputter.outputStatistics(  args(0) +"." + rep )
      EventLogger.outputEvents(  args(0) +"." + rep )
    }

	}

  def numBusyResources() : Int =
  {
    val busyResources = for {
      resource <- resourceMap.values.toList
      if resource.status == ResourceStatus.Busy
    } yield resource

    busyResources.size
  }

  def numActiveTasks() : Int =
  {
    val activeTasks = for {
      task <- taskMap.values.toList
      if task.status == TaskStatus.Active
    } yield task

    activeTasks.size
  }

	def scheduleEndTask( task : Task, time : Double ) = {
    scheduleEventAtTime( time, () => {
      task.end()
    })
  }

	def scheduleStartTaskNow( task : Task) = {
    scheduleEventAtTime( currentTime, () => {
      task.start()
    })
  }

	def scheduleStartTask( task : Task, time : Double) = {
    scheduleEventAtTime( time, () => {
      task.start()
    })
  }

  def scheduleEndTestAt(time: Double) = {
    scheduleEventAtTime(time, () => {
      // Counts are printed before clearSchedule, so they show the state at the end time.
      println(""+time+",end test,remaining active tasks "+numActiveTasks())
      println(""+time+",end test,remaining busy resources "+numBusyResources())
      clearSchedule()
    })
  }

  def startTest(time: Double) = {
    testStartTime = time
    scheduleEventAtTime(time,() => {
      println("*** simulation started, time = "+time+" ***")
      println(""+time+",simulation,start")
    })
  }

  def runTest() = {
    run()
  }

  //---------------------------------------------------------------------------
  // Read input Files

  private def readInputFile(scenarioFile: String): Unit = {

    val scenario = xml.XML.loadFile(scenarioFile)

    val tasks = scenario \ "tasks"
    val resources = scenario \ "resources"
    duration_variability = (tasks \ "duration_variation").text.toDouble

    // create all the task objects first
    for (task <- tasks \ "task") {
      val sometask = Task.taskFromXML(task)
      // A repeated task name replaces the earlier entry.
      taskMap += (sometask.name -> sometask)
      println("Task: " + sometask)
    }

    // create all the resource objects first
    for (resource <- resources \ "resource") {
      val someresource = Resource.resourceFromXML( resource)
      resourceMap += (someresource.name -> someresource)
      println("Resource: " + someresource)
    }

    println("Number of tasks: " + taskMap.size)
    println("Number of resources: " + resourceMap.size)

  }

  def initializeTest( scenarioFile : String) : Unit = {

    // The start event is queued at time 0.0 before any task start is scheduled.
    startTest(0.0)
    readInputFile(scenarioFile)

    // add predecessor tasks and resources to the tasks now that both of the mappings are completely populated
    for (task <- taskMap.values) {
      task.addPredecessors(taskMap)
      task.addResources(resourceMap)
      println("Task after add: " + task)

      // Uses the Task companion's scheduler, not this object's scheduleStartTask overloads.
      Task.scheduleStartTask(task)
    }

  }

}
