/*
 * Builds simulation tasks from XML and runs them through start and end events driven by TestEvent.
 * taskFromXML records predecessor and resource names against placeholder values; addResources and
 * addPredecessors must then replace them with real objects and link successors. start checks
 * status, start time, predecessors and resources, then schedules its own end. end schedules
 * successors and releases resources. Ids come from the shared counter count.
 */
package edu.fendabex.seed.nst
import scala.collection.mutable.{ListBuffer, Map}
import scala.xml._

import TaskStatus._

object Task {

  val emptyTask = new Task("empty", 0, 0)
  /**
   * Next id for taskFromXML, starting at 1; emptyTask uses 0.
   */
  var count     = 1

  // define a few task post event scheduling methods
  def scheduleTaskNow(task: Task): Unit = { TestEvent.scheduleStartTaskNow(task) }

  /**
   * A task whose startTime is still -1 is not scheduled here.
   */
  def scheduleStartTask(task: Task): Unit = { if (task.startTime != -1) {TestEvent.scheduleStartTask(task, task.startTime)} }

  def scheduleEndTask(task: Task): Unit = { TestEvent.scheduleEndTask(task, TestEvent.currentTime + task.duration) }

  def toEventList(): List[String] = {

    val taskEvents = new ListBuffer[String]
    taskEvents += "id,name,startTime,endTime"
    // endTime is startTime + duration, so a task with startTime still -1 reports duration - 1.
    val tasksById = TestEvent.taskMap.values.toList.sortWith(_.id < _.id)

    for (task <- tasksById){
      val endtime = task.startTime + task.duration
      taskEvents += task.id + "," + task.name + "," + task.startTime.toString + "," + endtime.toString
    }

    return taskEvents.toList
  }

 def taskFromXML(node: Node): Task = {

    val name             = (node \ "name").text
    val nominalDuration  = (node \ "duration").text.toDouble
    val variation        = TestEvent.duration_variability
    val range            = nominalDuration * variation
    // Example: duration 10 with variability 0.2 gives range 2, so the duration is drawn uniformly
    // between 8 and 12.
    val duration         = cern.jet.random.Uniform.staticNextDoubleFromTo(nominalDuration - range, nominalDuration + range)

    val task = new Task(name, count, duration)

    count += 1

    val startTime = (node \ "startTime")
    if( startTime.nonEmpty ){
      task.startTime = startTime.text.toDouble
    }

    val predecessors = (node \ "predecessor")
    if (predecessors != Nil){
      for (p <- predecessors) {
        // Only the name is stored here, mapped to emptyTask until addPredecessors resolves it.
        task.addPredecessor(p.text)
      }
    }

    val resources = (node \ "resource")
    if (resources != Nil){
      for (r <- resources) {
        task.addResource(r.text)
      }
    }

    task
  }
}

class Task(val name: String, val id: Int, val duration: Double) {

  import Task._

  val resources    = Map[String, Resource]()
  val predecessors = Map[String, Task]()
  val successors    = Map[String, Task]()

  var status    = TaskStatus.Pending
  /**
   * -1.0 means no fixed start time, which passes the start-time check whenever currentTime is at
   * least -1.
   */
  var startTime = -1.0

  override def toString = {
    name + "#id:" + id + "#dur:" + duration +
    "#res:" + resources.keys.toList.mkString("#res:") +
    "#pre:" + predecessors.keys.toList.mkString("#pre:") +
    "#suc:" + successors.keys.toList.mkString("#suc:")
  }

  def addResource(resourceName: String): Unit = { resources += (resourceName -> Resource.emptyResource) }

  def addPredecessor(taskName: String): Unit = { predecessors += (taskName -> Task.emptyTask) }

  def addSuccessor(task: Task): Unit = { 
      println("adding suc for task: " + name +  " suc: " + task.name)
      successors += (task.name -> task)
  }

  def addPredecessor(task: Task): Unit = {
      println("adding pre for task: " + name  +  " pre: " + task.name)
      predecessors += (task.name -> task)
  }

  def addResources(resourceMap: Map[String, Resource] ): Unit = {

    for (resourceName <- resources.keys ) {
        // A name missing from resourceMap throws NoSuchElementException.
        val resource = resourceMap(resourceName)
        resources += (resourceName -> resource)
    }
  }

  def addPredecessors(taskMap: Map[String, Task]) : Unit = {

    for( predecessorName <- predecessors.keys ) {
        val predecessorTask = taskMap(predecessorName)
        predecessors += (predecessorName -> predecessorTask)
        // The back link lets the predecessor's end() schedule this task; taskMap must hold this
        // task under its own name.
        predecessorTask.addSuccessor(taskMap(name))
    }
  }

  // Task run life-cycle methods
  // scheduled task start
  def start(): Unit = {

     println(TestEvent.currentTime + ",check start task," + name )
      

    // A failed check leaves the task as it was; it is tried again when a predecessor ends and
    // schedules it.
    if ( checkStartConditions() ) {
      println(TestEvent.currentTime + ",start task," + name ) 

      // The end event falls at currentTime + duration.
      scheduleEndTask(this)

      status = Active
      startTime = TestEvent.currentTime

      for (r <- resources.values) { r.startTask(this) }
    }
  }

  def checkStartConditions(): Boolean = {
    
    // Stops a second start when several predecessors each schedule this task.
    if (status == TaskStatus.Active || status == TaskStatus.Complete) {
          println(TestEvent.currentTime + ",task status," + name + ",task status " + status.toString )
      return false
    }
    if (startTime > TestEvent.currentTime) {
      println(TestEvent.currentTime + ",awaiting start time," + name + ",task start time " + startTime) 
      return false
    }

    for (predecessor <- predecessors.values) {
      if (predecessor.status != Complete) {
        println(TestEvent.currentTime + ",pending task," + name + ",awaiting completion task " + predecessor.name)
        return false
      }
    }

    import ResourceStatus._
    for (resource <- resources.values) {
      if(resource.status == Busy){
        println(TestEvent.currentTime + ",pending resource," + name + ",awaiting resource " + resource.name)
        // The task waits only on the first busy resource found.
        resource.addWaitingTask(this)
        return false
      }
    }

    return true
  }

  // scheduled task completion
  def end(): Unit = {

    println(TestEvent.currentTime + ",completed task," + name)

   // Successors still mapped to the emptyTask placeholder are skipped.
   for (s <- successors.values.filter(_.name != "empty") ) {
      Task.scheduleTaskNow(s)
    }

     for (r <- resources.values) { r.endTask(this) }

    // Successors are scheduled before this task is marked Complete.
    status = Complete
  }

}
