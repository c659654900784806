UPDATE db_version SET version='3.2.1';
