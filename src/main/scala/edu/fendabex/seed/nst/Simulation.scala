package edu.fendabex.seed.nst

/** Pieces for a discrete event simulation
 *
 *  @constructor create a new Simulation
 */
abstract class Simulation {

  type Action = () => Unit
  case class Event(val time: Double, val action: Action)
  type Agenda = List[Event]

  private var schedule: Agenda = List()
  private var curtime: Double = 0.0

  def run() {    
    while (!schedule.isEmpty) { 
      next() 
    } // end while
    println (curtime + ",simulation,end"); 
    println("*** simulation ended, time = " + curtime + " ***");
  } // end run()

  private def next() {
    val event = schedule.head
    schedule = schedule.tail
    // Time advances before the action runs, so events scheduled from inside it see this event's
    // time.
    curtime = event.time
    event.action()
  } // end next()

  /** Schedule a new event
   *
   *  @param time the time of the event
   *  @param action the action to run at that time
   */
  def scheduleEventAtTime(time: Double, action: Action) {    
    val event = Event(time, action)
    schedule = addEvent(schedule, event)
  }

  /** insert the event after all events scheduled at the same or an earlier time */
  private def addEvent(sched: Agenda, event: Event): Agenda = {
    // Skips events at the same or earlier time, so ties run in scheduling order; a new event at 2
    // into [1,2,2] lands after both 2s.
    if (!sched.isEmpty && !(event.time < sched.head.time))
      sched.head +: addEvent(sched.tail, event)
    else {
      event +: sched
    } // else
  } // end addEvent

  /** get current scheduled event count */
  def numEvents = schedule.size

  /** get current simulation time */
  def currentTime = curtime

 /** remove all the scheduled events */
 def clearSchedule () {
   schedule = List()
 }

} // end class Simulation
