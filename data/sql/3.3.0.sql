UPDATE db_version SET version='3.3.0';
