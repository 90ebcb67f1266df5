#!/usr/bin/env python3
"""Stand-in for the serial barcode scanner (a device, not rebuilt): a pseudo-terminal linked at
the path given (default /tmp/xlscanner, the portName of jpos.xml). Each line typed on stdin is
sent to the host as a scanned frame plus CR; each CR-ended command the host writes is printed
and sent back as the reply; end of stdin unplugs the scanner: it closes the terminal and exits."""
import os
import pty
import select
import sys
import tty

path = sys.argv[1] if len(sys.argv) > 1 else "/tmp/xlscanner"
master, slave = pty.openpty()
tty.setraw(slave)
if os.path.lexists(path):
    os.remove(path)
os.symlink(os.ttyname(slave), path)
print("scanner ready on " + path, flush=True)

typed, command = b"", b""
try:
    while True:
        ready, _, _ = select.select([0, master], [], [])
        if 0 in ready:
            data = os.read(0, 1024)
            if not data:
                break
            typed += data
            while b"\n" in typed:
                line, typed = typed.split(b"\n", 1)
                os.write(master, line.rstrip(b"\r") + b"\r")
        if master in ready:
            command += os.read(master, 1024)
            while b"\r" in command:
                line, command = command.split(b"\r", 1)
                print("command: " + line.decode("latin-1"), flush=True)
                os.write(master, line + b"\r")
finally:
    os.remove(path)
    os.close(slave)
    os.close(master)
