/*
 * Stand-in for the IDE's Notes job: an Eclipse Job that opens a session on a Notes thread and
 * hands it to runInNotesThread. A NotesException ends the job with an error status.
 */
package com.ibm.notes.java.api.util;

import lotus.domino.NotesException;
import lotus.domino.NotesFactory;
import lotus.domino.NotesThread;
import lotus.domino.Session;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public abstract class NotesSessionJob extends Job {

	public NotesSessionJob(String name) {
		super(name);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		NotesThread.sinitThread();
		try {
			return runInNotesThread(NotesFactory.createSession(), monitor);
		} catch (NotesException e) {
			return new Status(IStatus.ERROR, "com.ibm.notes.java.api", e.text, e);
		} finally {
			NotesThread.stermThread();
		}
	}

	protected abstract IStatus runInNotesThread(Session session, IProgressMonitor monitor) throws NotesException;
}
