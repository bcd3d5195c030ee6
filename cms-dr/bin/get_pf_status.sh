#!/bin/sh
# get_pf_status.sh: the ISA PackageFactory's status key (ConnectionChecker), printed on stderr, for the web UI's
# "verify" of an ADI export location. ISA_NAMESERVICE overrides the NameService reference.
NS=${ISA_NAMESERVICE:-corbaloc::127.0.0.1:2809/NameService}
{ java -cp "/opt/cms-dr/lib/namingutils/*" com.galdedex.receiver.namingutils.connection.ConnectionChecker \
    -ORBInitRef "NameService=$NS" 2>&1 >/dev/null; } | grep '^settings\.' >&2
